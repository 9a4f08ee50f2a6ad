package unnamed;

import com.telnolin.android.internal.utils.storage.BooleanStorageKey;
import com.telnolin.android.internal.utils.storage.StorageKey;
import com.telnolin.android.internal.utils.storage.StringStorageKey;

/**
 * The stored settings of the remote control.
 */
public final class RemoteControlSettings {

    /**
     * The sender of the command that ran last, stored by IkarusRemoteCommand.execute for the
     * command's replies.
     */
    public static final StringStorageKey sender = StorageKey.newInstance(
            "com.telnolin.android.theftprotection.remotecontrol.sender", "");

    /**
     * Splits the command key from the password in an SMS; a space until
     * IkarusRemoteControl.setMessageSeparator stores another.
     */
    public static final StringStorageKey messageSeparator = StorageKey.newInstance(
            "com.telnolin.android.theftprotection.remotecontrol.messageSeparator", " ");

    /**
     * False until IkarusRemoteControl.requireDeviceAdministratorForAllCommands sets it, so SMS are
     * processed without the device administrator right and each command checks what it needs.
     */
    public static final BooleanStorageKey requireDeviceAdministrator = StorageKey.newInstance(
            "com.telnolin.android.theftprotection.remotecontrol.requireDeviceAdministrator", false);
}
