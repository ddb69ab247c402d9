/*
 * Turns whichever field the mode selects into text, then stores it as the string value and
 * switches to mode 2 so later calls return that stored text; any other mode yields an empty
 * string.
 */
package unnamed;

public class CachedValue
{
    int mode;
    volatile int intValue;
    volatile int numberValue;
    volatile String stringValue;
    public String toCachedString(){
        String s = "";
        if(mode == 0){
            s +=intValue;
        }else if(mode==1){
            s +=numberValue;
        }else if(mode==2){
            s +=stringValue;
        }
        mode = 2;
        stringValue = s;
        return s;
    }
}
