/*
 * Tests how UserPreferences loads, migrates and imports saved settings, and how BandConnection
 * builds the authentication key. Preferences are serialised with Gson, written to a file and read
 * back through loadPreferences or checkBackupFreeFile; the static getInstance then gives the
 * result under test. The free-edition backup is written as Base64 text of AES-encrypted JSON under
 * a PBKDF2-derived key, so the import path has to decrypt, parse and install it.
 */
package com.mc.miband.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Environment;
import android.util.Base64;

import com.google.gson.Gson;
import com.mc.miband.BandConnection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

import javax.crypto.Cipher;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

@RunWith(RobolectricTestRunner.class)
public class UserPreferencesTest {

    private final Context context = RuntimeEnvironment.getApplication();

    /** Saves prefs holding one app with the given version, then loads them as the app does. */
    private Application loadAppSavedByVersion(int version) throws Exception {
        UserPreferences saved = new UserPreferences(context);
        Application app = new Application("com.example.chat", "Chat");
        app.setRepeatUntilRead(false);
        app.setRepeat(2);
        app.setDisabled(true);
        saved.addOrUpdateAppEntry(app);
        // Gson writes the current version as 56. Rewriting that number makes the same preferences
        // look as if another version had saved them.
        String json = new Gson().toJson(saved).replace("\"version\":56", "\"version\":" + version);

        UserPreferences.loadPreferences(context, new FileInputStream(write("prefs.json", json)));
        return UserPreferences.getInstance().getApp("com.example.chat");
    }

    private File write(String name, String json) throws Exception {
        File file = new File(context.getFilesDir(), name);
        FileOutputStream out = new FileOutputStream(file);
        out.write(json.getBytes("UTF-8"));
        out.close();
        return file;
    }

    @Test
    public void prefsOfVersionZeroAreMigratedToTheAppVersion() throws Exception {
        Application app = loadAppSavedByVersion(0);

        // Loaded from version 0, the app's repeat-until-read flag, repeat count and disabled flag
        // come back as true, 10 and false instead of the saved false, 2 and true.
        assertTrue(app.isRepeatUntilRead());
        assertEquals(10, app.getRepeat());
        assertFalse(app.isDisabled());
        // After migration the instance carries the current version, 56.
        assertTrue(new Gson().toJson(UserPreferences.getInstance()).contains("\"version\":56"));
    }

    @Test
    public void prefsOfTheCurrentVersionAreKept() throws Exception {
        Application app = loadAppSavedByVersion(56);

        assertFalse(app.isRepeatUntilRead());
        assertEquals(2, app.getRepeat());
        assertTrue(app.isDisabled());
    }

    @Test
    public void defaultAuthKeyEndsWithChecksumXorMac() {
        new UserPreferences(context).setDefaultXiaomiUID();

        byte[] key = BandConnection.buildAuthKey("88:0F:10:AA:BB:42", true);

        assertEquals(20, key.length);
        // CRC-8 (reflected 0x8C) of the first 19 bytes is 0x28; the address's last octet is hex
        assertEquals(0x28 ^ 0x42, key[19]);
        // Worked example: 0x28 ^ 0x42 is 0x6A, which is 106 and fits a signed byte. 0x28 ^ 0xAB is
        // 0x83, which is 131 and is stored by Java as -125, hence the cast.
        assertEquals((byte) (0x28 ^ 0xAB), BandConnection.buildAuthKey("88:0F:10:AA:BB:AB", true)[19]);
    }

    private static File freeBackup() {
        File dir = new File(Environment.getExternalStorageDirectory(), "miband/mibandnotify");
        dir.mkdirs();
        return new File(dir, "settingsfree.bak");
    }

    /** Encrypts a free-edition backup with the configuration UserPreferences reads it with. */
    private static void writeFreeBackup(String json) throws Exception {
        // PBKDF2 with HMAC-SHA1, 6 iterations and a 128-bit output gives the AES key. The cipher
        // runs in CBC mode with PKCS5 padding and a 16-byte IV, and the ciphertext is stored as
        // Base64 text.
        PBEKeySpec spec = new PBEKeySpec("YOUR_KEY_HERE".toCharArray(), "YOUR_SECRET_HERE".getBytes("UTF-8"), 6, 128);
        byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(spec).getEncoded();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        FileOutputStream out = new FileOutputStream(freeBackup());
        out.write(Base64.encodeToString(cipher.doFinal(json.getBytes("UTF-8")), Base64.DEFAULT).getBytes("UTF-8"));
        out.close();
    }

    @Test
    public void freeEditionBackupIsImportedWhenNoAppIsConfigured() throws Exception {
        UserPreferences free = new UserPreferences(context);
        Application app = new Application("com.example.chat", "Chat");
        app.setmBandColour(0xFFFF0000);
        free.addOrUpdateAppEntry(app);
        writeFreeBackup(new Gson().toJson(free));
        UserPreferences prefs = new UserPreferences(context);

        // checkBackupFreeFile returns true when the backup decrypts and parses, and the imported
        // preferences then become the instance.
        assertTrue(prefs.checkBackupFreeFile(context));

        Application imported = UserPreferences.getInstance().getApp("com.example.chat");
        assertEquals(0xFFFF0000, imported.getmBandColour());
        // The vibrate mode was never set in the backup, yet the imported app has vibrate mode 1.
        assertEquals(1, imported.getVibrateMode());
    }

    @Test
    public void corruptFreeEditionBackupIsNotImported() throws Exception {
        FileOutputStream out = new FileOutputStream(freeBackup());
        // This Base64 text is not a backup encrypted as above, so the import fails.
        out.write("bm90IGEgYmFja3Vw".getBytes("UTF-8"));
        out.close();
        UserPreferences prefs = new UserPreferences(context);

        assertFalse(prefs.checkBackupFreeFile(context));
        // On failure the instance stays the preferences built just before the call.
        assertEquals(prefs, UserPreferences.getInstance());
    }
}
