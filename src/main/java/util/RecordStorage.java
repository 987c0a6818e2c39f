/*
 * Mirrors a record store named jms in static fields, with a 22-byte header as record 1 and a
 * 150-byte data block as record 2, and loads resources. initStore must run first: it either
 * creates both records or reads them back. openWriter and openReader share the static data array,
 * so bytes from a closed writer are visible to later readers. The resource helpers read raw bytes,
 * counted UTF string lists, PNG images stored without their signature and trailer, and sound
 * items.
 */
package util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Hashtable;

import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

import core.GameEngine;
import core.ProgressTracker;
import core.SoundPlayer;

/**
 * レコードストア (RS) を補完するユーティリティ・クラスです。
 */
public final class RecordStorage {

   /**
    * data is both the copy of record 2 and the buffer behind the reader and writer streams.
    */
   private static byte[] header, data;
   /**
    * Opened lazily by openStore and reset to null by closeStore.
    */
   private static RecordStore recordStore;
   private static int dataLength;
   private static long createdTime, modifiedTime;
   private static boolean enabled;
   private static int mode;

   static {
      new Hashtable();
      recordStore = null;
   }

   /**
    * レコードストアの初期化を行います。
    */
   public static void initStore(int recordSize) {
      try {
         final Hashtable cache = new Hashtable();

         try {
            // ストア・オープン
            openStore(true);
            // レコードが未作成なら初期化する
            if (recordStore.getNumRecords() < 2) {
               // ヘッダ領域
               header = new byte[22];
               // ヘッダ・データ追加
               recordStore.addRecord(header, 0, header.length);
               // 設定値を初期化する
               createdTime = modifiedTime = System.currentTimeMillis();
               // The header is int 4 + two longs 16 + boolean 1 + byte 1 = 22 bytes, filling the
               // array. Closing the stream copies it into header and stores it as record 1, the ID
               // a store gives its first added record.
               final DataOutputStream out = RecordOutputStream.create( 1, header, 0, "jms");
               try {
                  // アプリ内ID は使用されないので 0
                  out.writeInt(0);
                  out.writeLong(createdTime);
                  out.writeLong(modifiedTime);
                  out.writeBoolean(enabled);
                  out.writeByte(mode);
                  out.flush();
               } finally {
                  out.close();
               }
               // データ部
               dataLength = 150;
               // Added after the header, so it gets record ID 2, the ID openWriter targets.
               data = new byte[150];
               // データ領域追加
               recordStore.addRecord(data, 0, data.length);
            } else {
               // 設定値設定
               header = recordStore.getRecord(1);
               data = recordStore.getRecord(2);
               // The length is fixed at 150 whatever the stored record's size.
               dataLength = 150;
               final DataInputStream in = new DataInputStream( new ByteArrayInputStream(header, 0, 22));
               try {
                  // アプリ内IDを読み飛ばす
                  in.readInt();
                  // 作成した日付
                  createdTime = in.readLong();
                  // データの最終更新日付
                  modifiedTime = in.readLong();
                  enabled = in.readBoolean();
                  mode = in.readUnsignedByte();
               } finally {
                  in.close();
               }
            }
         } catch (RecordStoreException e) {
            // Store errors become IOException, and like any failure here they reach the caller
            // unchecked.
            throw new IOException(e.getMessage());
         } finally  {
            // Runs on both success and failure, so initialisation releases the store handle.
            closeStore(false);
         }
      } catch (Throwable t) {
         throw sneakyThrow(t);
      }
   }

   /**
    * レコードストアのデータへ書き込むストリームを取得します。
    *
    * @return 書き込み用ストリーム
    */
   public static DataOutputStream openWriter(int storeId) {
      // initStore must run first, since data is null before it. Closing the stream saves the whole
      // data array as record 2.
      return RecordOutputStream.create( 2, data, 0, "jms");
   }

   /**
    * レコードストアのデータをストリームで取得します。
    *
    * @return 取得したデータ
    */
   public static DataInputStream openReader(int storeId) {
      // Reads only the in-memory copy, up to dataLength bytes, so it reflects a closed writer
      // without touching the store.
      return new DataInputStream(new ByteArrayInputStream(data, 0, dataLength));
   }

   /**
    * リソースから InputStream を取得します。
    *
    * @param resourceName get resource name
    * @return 取得した InputStream
    */
   public static DataInputStream openResource(String resourceName) {
      // The leading slash resolves the name from the root of the MIDlet's resources.
      return new DataInputStream( GameEngine.midlet.getClass().getResourceAsStream("/" + resourceName));
   }

   /**
    * リソースから指定したデータを byte 配列に読み込みます。
    *
    * @param resourceName reading resource name
    * @return 読み込んだファイル
    */
   private static byte[] readResource(String resourceName) {
      // バイト配列を読み込むためのストリーム
      try {
         final InputStream in = openResource(resourceName);
         final ByteArrayOutputStream out = new ByteArrayOutputStream();
         // バイトを読み込む
         try {
            // バイト読み込みを行い
            int value;
            while ((value = in.read()) != -1) {
               // 書き込む
               out.write(value);
            }
            // コミットする
            out.flush();
            // バイト配列として出力する
            return out.toByteArray();
         } finally {
            // リソース入力ストリームを閉じる
            in.close();
            out.close();
         }
      } catch (Throwable t) {
         throw sneakyThrow(t);
      }
   }

   /**
    * The format is an unsigned short count followed by that many UTF strings. The tracker, if
    * given, advances once per string, so a count of 3 gives three advances.
    */
   public static String[] readStringArray(String sourcePath, ProgressTracker tracker) {
      try {
         final DataInputStream in = openResource(sourcePath);
         try {
            final String[] result = new String[in.readUnsignedShort()];
            for (int i = 0; i < result.length; i++) {
               result[i] = in.readUTF();
               if (tracker != null) {
                  tracker.advance();
               }
            }
            return result;
         } finally {
            in.close();
         }
      } catch (Throwable t) {
         throw sneakyThrow(t);
      }
   }

   /**
    * リソースから指定したデータをイメージに変換します。
    *
    * @param resourceName reading resource name
    * @return 読み込んだイメージ
    */
   public static Image loadImage(String resourceName) {
      // For example, "title" becomes "title.png", while "a.bin" is left unchanged.
      if (resourceName.indexOf(".") == -1) {
         resourceName += ".png";
      }
      final byte[] bytes = wrapPng(resourceName);
      return Image.createImage(bytes, 0, bytes.length);
   }

   // 保存されたデータに PNG のシグネチャと IEND チャンクを付け足す
   private static byte[] wrapPng(String path) {
      byte[] body = readResource(path);
      byte[] head = {
         (byte) 0x89, (byte) 0x50, (byte) 0x4E, (byte) 0x47, (byte) 0x0D,
         (byte) 0x0A, (byte) 0x1A, (byte) 0x0A
      };
      byte[] foot = {
         (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x00, (byte) 0x49,
         (byte) 0x45, (byte) 0x4E, (byte) 0x44, (byte) 0xAE, (byte) 0x42,
         (byte) 0x60, (byte) 0x82
      };
      // For example, a 100-byte body gives 8 + 100 + 12 = 120 bytes.
      byte[] result = new byte[head.length + body.length + foot.length];
      for (int i = 0; i < head.length; i++) {
         result[i] = head[i];
      }
      for (int i = 0; i < body.length; i++) {
         result[head.length + i] = body[i];
      }
      for (int i = 0; i < foot.length; i++) {
         result[head.length + body.length + i] = foot[i];
      }
      return result;
   }

   /**
    * リソースからアイテム配列を読み込みます。
    *
    * @return 読みこんだアイテム
    */
   public static SoundPlayer[] loadItems(String sourcePath, ProgressTracker tracker) {

      // アイテム定義名を読み込む
      final String[] names = readStringArray(sourcePath, null);
      // アイテムを保存する変数を初期化する
      final SoundPlayer[] items = new SoundPlayer[names.length];
      // アイテム定義数だけ
      for (int i = 0; i < items.length; i++) {
         try {
            // Names were read without the tracker, so it counts only items. Any failure leaves its
            // slot null and still advances, so callers must allow null entries.
            items[i] = SoundPlayer.create(names[i]);
         } catch (Throwable ex) {
            // 生成に失敗したアイテムは null のまま
         }
         if (tracker != null) {
            tracker.advance();
         }
      }
      // アイテム配列を返す
      return items;

   }

   /**
    * レコードストアを閉じます。
    */
   private static void closeStore(boolean remain) {
      // Reopens without creating if the handle is null. A failure there is ignored and the handle
      // is still cleared.
      try {
         openStore(false);
         try {
            // 開かれた回数だけ閉じる
            while (true) {
               recordStore.closeRecordStore();
            }
         } catch (RecordStoreException e) {
            // すべて閉じ終えると例外になる
         }
      } catch (RecordStoreException e) {

      }
      // Cleared so the next openStore gets a fresh handle.
      recordStore = null;
   }

   /**
    * レコードストアを開きます。
    */
   private static void openStore(boolean createIfNecessary) throws RecordStoreException {
      // Reuses the current handle until closeStore clears it.
      if (null == recordStore) {
         recordStore = RecordStore.openRecordStore("jms", createIfNecessary);
      }
   }

   // 検査例外をそのまま呼び出し元へ投げ直す
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable t) throws T {
      // The erased, unchecked cast propagates the original throwable unchanged.
      throw (T) t;
   }
}
