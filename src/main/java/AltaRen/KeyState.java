/*
 * Holds mutable counters, flags and a 6-by-2 byte table, optionally tied to a ChaserSprite whose
 * position sync copies in.
 */
package AltaRen;

final class KeyState
{
    public int value;
    public int count;
    public int index;
    public int flags;

    public byte[][] table = new byte[6][2];
    private  ChaserSprite sprite;
    public boolean pressed,
        released;

    public KeyState(GameScreen2 game){
        flags = 0;
        index = 0;
        count = 0;
        value = 0;
        pressed = false;
    }

    /** takes the values from the linked sprite unless it is finished */
    public final void sync(){
        // With no sprite or a disabled one, the old values stay; a sprite at (10, 4) gives value
        // 10, count 5.
        if(sprite!=null&&sprite.isEnabled()){
            value=sprite.getX();
            count=sprite.getY()+1;
        }
    }

    static ChaserSprite getSprite(KeyState state){
        return state.sprite;
    }

    static ChaserSprite setSprite(KeyState state, ChaserSprite sprite){
        state.sprite = sprite;
        return sprite;
    }
}
