/*
 * Maps keys to remote commands in insertion order, and looks them up either exactly or ignoring
 * case. Every method locks on the registry itself, so adds, removals and lookups from different
 * threads see a consistent map.
 */
package unnamed;

import com.telnolin.android.theftprotection.remotecontrol.IkarusRemoteCommand;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The remote commands by key. One command may be added under several keys; adding a key again
 * replaces its command. Synchronized, as the SMS receiver looks keys up under its own lock.
 */
public final class CommandRegistry {

    /**
     * LinkedHashMap keeps first-insertion order, even when a key is put again. A case-insensitive
     * lookup therefore returns the earliest matching key, for example "LOCK" added before "lock".
     */
    public final Map<String, IkarusRemoteCommand> commands = new LinkedHashMap<String, IkarusRemoteCommand>();

    public synchronized void add(final String key, final IkarusRemoteCommand command) {
        commands.put(key, command);
    }

    /**
     * Removes every key whose command is of the given class.
     */
    public synchronized void remove(final Class<? extends IkarusRemoteCommand> commandClass) {
        final Iterator<IkarusRemoteCommand> iterator = commands.values().iterator();
        while (iterator.hasNext()) {
            if (commandClass.isInstance(iterator.next())) {
                // Removing through the iterator lets the walk continue without a
                // ConcurrentModificationException.
                iterator.remove();
            }
        }
    }

    /**
     * Returns the command added under the key, or null.
     */
    public synchronized IkarusRemoteCommand find(final String key, final boolean caseInsensitive) {
        if (!caseInsensitive) {
            return commands.get(key);
        }
        // A linear pass, because the map's own lookup matches only exact keys.
        for (final Map.Entry<String, IkarusRemoteCommand> entry : commands.entrySet()) {
            if (entry.getKey().equalsIgnoreCase(key)) {
                return entry.getValue();
            }
        }
        return null;
    }
}
