/*
 * Keeps fixed pools of loaded script files (slots) and of open calls on them (handles) in static
 * arrays, plus a table from IDs to command handlers. The arrays are created only by the private
 * constructor, so getInstance must run before any static method. open reuses a slot already
 * holding the path or loads the file into the first free one. It then stores, in the first free
 * handle, the ScriptCall that the slot's file opens for the owner. release frees the handle, and
 * frees the slot once the file reports no references left.
 */
package unnamed;

import java.util.Hashtable;

public final class ResourceManager {

    static ResourceManager instance;
    /**
     * Maps a handler ID to its CommandHandler; registering an ID again replaces the earlier
     * handler, and Hashtable rejects null keys and values.
     */
    public Hashtable entries;

    public static int slotCount = 50;
    public static boolean[] slotUsed;//スロット使用
    public static ScriptFile[] slots;

    public static int handleCount = 100;
    public static boolean[] handleUsed;//ハンドル使用
    public static ScriptCall[] handles;
    
    private ResourceManager() {
        // Every slot starts with an empty ScriptFile, and isLoaded skips any store whose name is
        // null.
        slots = new ScriptFile[ slotCount ];
        slotUsed = new boolean[ slotCount ];
        for ( int i = 0; i < slotCount; i++ ) {
            slots[i] = new ScriptFile();
        }
        handles = new ScriptCall[ handleCount ];
        handleUsed = new boolean[ handleCount ];
        for ( int i = 0; i < handleCount; i++ ) {
            handleUsed[i] = false;
            handles[i] = null;
        }
        entries = new Hashtable();
    }

    public static ResourceManager getInstance() {
        if ( instance == null ) {
            instance = new ResourceManager();
        }
        return instance;
    }
    
    public void register( CommandHandler handler, String handlerID ) {
        entries.put( handlerID, handler );
    }

    public void dispatch( ScriptCall call, String handlerID, String command ) {
        CommandHandler commandHandler = (CommandHandler) entries.get( handlerID );
        if ( commandHandler != null ) {
            commandHandler.handle( call, command );
        }
    }
    
    /**
     * When all slots or all handles are taken, -1 reaches openHandle and the array access throws
     * ArrayIndexOutOfBoundsException.
     */
    public ScriptCall open( String filePath, CommandHandler owner ) {
        return openHandle( findOrAllocateSlot( filePath ), findFreeHandle(), owner );
    }

    public void updateAll() {
        for ( int i = 0; i < handleCount; i++ ) {
            if ( handleUsed[i] && handles[i] != null ) {
                handles[i].update();
            }
        }
    }

    /**
     * A path already held is reused without loading; otherwise a fresh ScriptFile replaces the
     * slot's content, is marked used and loads the file.
     */
    public static int findOrAllocateSlot( String filePath ) {
        if ( isLoaded( filePath ) ) {
            for ( int i = 0; i < slotCount; i++ ) {
                if ( slots[i] != null && slots[i].name.equals( filePath ) ) {
                    return i;
                }
            }
        }
        int slot = findFreeSlot();
        if ( slot == -1 ) {
            return -1;
        }
        slots[slot] = new ScriptFile();
        slots[slot].index = slot;
        slotUsed[slot] = true;
        slots[slot].loadFile( filePath );
        return slot;
    }

    public static int findSlotByFileName( String fileName ) {
        // For example, "town" becomes "/town.s"; only slots marked used are compared.
        String filePath = "/" + fileName + ".s";
        for ( int i = 0; i < slotCount; i++ ) {
            if ( slotUsed[i] && slots[i].name.equals( filePath ) ) {
                return i;
            }
        }
        return -1;
    }

    /**
     * First fit: returns the lowest free index, or -1 when none is left; findFreeHandle works the
     * same way.
     */
    public static int findFreeSlot() {
        for ( int i = 0; i < slotCount; i++ ) {
            if ( !slotUsed[i] ) {
                return i;
            }
        }
        return -1;
    }

    public int findFreeHandle() {
        for ( int i = 0; i < handleCount; i++ ) {
	    if ( !handleUsed[i] ) {
                return i;
	    }
        }
        return -1;
    }
    
    /**
     * Scans every slot, used or not, and skips null slots and slots with no name yet.
     */
    public static boolean isLoaded( String filePath ) {
        for ( int i = 0; i < slotCount; i++ ) {
            if ( slots[i] != null && slots[i].name != null ) {
            if ( slots[i].name.equals( filePath ) ) {
                return true;
            }
            }
        }
        return false;
    }
    
    public ScriptCall openHandle( int slot, int handle, CommandHandler owner ) {
        handleUsed[handle] = true;
        // The call records its own handle and slot numbers so that release can find both later.
        handles[handle] = slots[slot].open( owner );
        (handles[ handle ]).setHandle( handle );
        (handles[ handle ]).setSlot( slot );
        return handles[handle];
    }
    
    public static void release( ScriptCall call ) {
        releaseHandle( call.getSlot(), call.getHandle() );
    }

    private static void releaseHandle( int slot, int handle ) {
        handleUsed[handle] = false;
        handles[handle] = null; //解放する参照先
        
        // The slot is freed only when the file's count drops to zero after release; nulling it
        // means a later open loads a fresh file.
        if ( slots[slot] != null ) {
            slots[slot].release();
            if ( slots[slot].getRefCount() == 0 ) {
                slotUsed[slot] = false;
                slots[slot] = null;
            }
        }
    }

    /**
     * Everything but the call's own slot and handle is dropped, so its file's count is reset to 1
     * to match the single call left.
     */
    public static void keepOnly( ScriptCall call ) {
        int slotLength = slots.length;
        for ( int i=0; i < slotLength; i++ ) {
            if ( call.getSlot() != i ) {
                slotUsed[i] = false;
                slots[i] = null;
            }
        }
        int handlelength = handles.length;
        for ( int i=0; i < handlelength; i++ ) {
            if ( call.getHandle() != i ) {
                handleUsed[i] = false;
                handles[i] = null;
            }
        }
        slots[call.getSlot()].setRefCount( 1 );
    }
    
    /**
     * Leaves every slot null; isLoaded and findOrAllocateSlot cope with that because they check
     * for null.
     */
    public static void clearAll() {
        int slotLength = slots.length;
        for ( int i=0; i < slotLength; i++ ) {
            slotUsed[i] = false;
            slots[i] = null;
        }
        int handlelength = handles.length;
	for ( int i=0; i < handlelength; i++ ) {
            handleUsed[i] = false;
            handles[i] = null;
        }
    }
}
