/*
 * Groups parallel per-slot arrays sized by the count passed to the constructor: index i refers to
 * the same slot in names, entries, counts, offsets, lengths and keys. size is fixed at
 * construction.
 */
import core.GameEngine;
import core.SpriteSheet;

/**
 *槽项载表
 */

final class SlotTable  extends GameEngine{
		public int size ;      // current number of items
	    public SpriteSheet[] entries;
	    public int[] counts;
	    public String[] keys;
	    public SpriteSheet  selected;
	    public String title;
	    public String url;
	    public String label;

	    public int[] offsets;
	    public int[] lengths;
	    public String[] names;

	    public SlotTable(int count)
	    {
	        size = count;
	        names = new String[size];
	        entries = new SpriteSheet[size];
	        counts = new int[size];
	        offsets = new int[size];
	        lengths = new int[size];
	        keys = new String[size];
	    }
}
