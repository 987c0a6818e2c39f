/*
 * Persists eleven long values as one slash-separated text record in the record store named
 * "RecordData". load opens the store; when the store is empty it writes a record of eleven "0/"
 * entries and returns, otherwise it parses record 1 into values. save rebuilds the text from
 * values and overwrites record 1, so load must have run once before save, to create that record.
 */
package Cytevan;

import javax.microedition.rms.RecordStore;
import javax.microedition.rms.RecordStoreException;

final class RecordStorage {

    private RecordStore store;
    private String recordName;
    public long values[];


    public RecordStorage()
    {
        store = null;
        values = new long[11];
        recordName = "RecordData";
    }


    final void load()
    {
        try
        {
        	//初始化，建立store
            store = RecordStore.openRecordStore(recordName, true);
            String nullStr = "";
            if(store.getNumRecords() == 0)
            {
            	//创建为空的record
                for(int k = 0; k < values.length; k++)
                    nullStr = nullStr + "0/";

                byte dataB[] = nullStr.getBytes();
                
                //加入空值record
                store.addRecord(dataB, 0, dataB.length);
                // The store is closed before returning, so values keep their initial zeros and
                // match the record just written.
                store.closeRecordStore();
                return;
            }
            
            //获取第一个record的内容,按'/'分隔解析到values
            byte  listB[] = store.getRecord(1);
            String recordText = nullStr + new String(listB);
            store.closeRecordStore();

            int i2 = 0;
            int idx;
            // Parsing stops at the first missing '/' or after eleven entries; for "5/12/" only
            // values[0]=5 and values[1]=12 are set, and the rest keep their previous contents.
            for(int start = 0; i2 < values.length && (idx = recordText.indexOf('/', start)) != -1; i2++)
            {    
            	 
                values[i2] = Long.parseLong(recordText.substring(start, idx));
                 
                start = idx + 1;
            }

        }
        catch(RecordStoreException recordstoreexception) { }
        
       
    }


    final void save()
    {
        try
        {
        	 
            String result = "";
            for(int i = 0; i < values.length; i++)
                result = result + values[i] + "/";

            byte dataC[] = result.getBytes();
            store = RecordStore.openRecordStore(recordName, true);
            store.setRecord(1, dataC, 0, dataC.length);
            store.closeRecordStore();
            

        }
        catch(RecordStoreException recordstoreexception) { }
    }

}
