/*
 * Sets up one MicroEmulator headless emulator for the whole test JVM and lets tests swap in their
 * own JAD text. `init` builds the emulator lazily under the class lock: it reads the private
 * `emulator` field of a new `Headless`, sets it up with the default device, and registers it with
 * `MIDletBridge`. `jad` calls `init` first and then replaces the emulator's JAD, so it works
 * whether or not a test called `init` before.
 */
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.util.JadProperties;

/** Starts MicroEmulator's headless device once, so that tests can use Image, Font, Graphics, RecordStore and the JAD. */
public class Emu {
    /**
     * Held statically so every test class in the JVM shares one emulator; `init` fills it only
     * while it is still null.
     */
    private static Common common;

    public static synchronized Common init() {
        if (common == null) {
            try {
                // The field is private, so it is reached by reflection, and `setAccessible` must
                // come before `get`.
                Field f = Headless.class.getDeclaredField("emulator");
                f.setAccessible(true);
                common = (Common) f.get(new Headless());
                List params = new ArrayList();
                // The `--rms memory` pair asks for record stores to be held in memory, not in
                // files.
                params.add("--rms");
                params.add("memory");
                common.initParams(params, new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
                // Without this registration, MIDP calls that go through `MIDletBridge` would have
                // no emulator to reach.
                MIDletBridge.setMicroEmulator(common);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        }
        return common;
    }

    /** Uses the given JAD text as the application's properties (getAppProperty). */
    public static void jad(String text) throws Exception {
        JadProperties jad = new JadProperties();
        // The text is encoded as UTF-8 bytes before parsing, so non-ASCII JAD values keep their
        // characters.
        jad.read(new java.io.ByteArrayInputStream(text.getBytes("UTF-8")));
        Field f = Common.class.getDeclaredField("jad");
        f.setAccessible(true);
        // Each call replaces the whole JAD, so properties from an earlier call do not carry over.
        f.set(init(), jad);
    }
}
