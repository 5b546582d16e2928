/*
 * Keeps pending mobile-auth state in two places: an app-private SharedPreferences file for the
 * stored flow, and a 256-bit AES key in the Android key store for GCM without padding.
 * getOrCreateKey is static and needs no instance; it returns the stored key or generates one under
 * the same alias. clearPending removes the stored flow entry.
 */
package app.chat.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyGenParameterSpec;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.Key;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.Charsets;

public final class PendingAuthStore {

  /**
   * UTF-8 bytes of a fixed label, built once when the class loads.
   */
  public static final byte[] pendingKeyAlias;
  public final SharedPreferences prefs;

  static {
    byte[] bytes = "bai-mobile-auth-pending-v1".getBytes(Charsets.UTF_8);
    Intrinsics.checkNotNullExpressionValue(bytes, "getBytes(...)");

    pendingKeyAlias = bytes;
  }

  // Loads the AES key from the Android key store, generating it on first use.
  public static SecretKey getOrCreateKey() throws IOException, InvalidAlgorithmParameterException, KeyStoreException, NoSuchAlgorithmException, NoSuchProviderException, UnrecoverableKeyException, CertificateException {
    KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
    // The key store must be loaded before any lookup; here it is loaded with no parameters.
    keyStore.load(null);

    Key key = keyStore.getKey("bai_mobile_auth_pending_v1", null);

    // An entry that is missing or is not a secret key counts as absent, so a new key is generated.
    if(!(key instanceof SecretKey)) {
      key = null;
    }

    SecretKey key1 = (SecretKey)key;

    if(key1 != null) {
      return key1;
    }

    KeyGenerator keyGenerator = KeyGenerator.getInstance("AES", "AndroidKeyStore");
    // The purpose value 3 combines the key store's encrypt and decrypt purposes.
    keyGenerator.init(new KeyGenParameterSpec.Builder("bai_mobile_auth_pending_v1", 3).setBlockModes(new String[]{"GCM"}).setEncryptionPaddings(new String[]{"NoPadding"}).setKeySize(256).build());

    SecretKey generateKey = keyGenerator.generateKey();
    Intrinsics.checkNotNullExpressionValue(generateKey, "generateKey(...)");

    return generateKey;
  }

  public PendingAuthStore(Context context) {
    // Mode 0 opens the file as private to the app.
    this.prefs = context.getApplicationContext().getSharedPreferences("mobile_auth_pending", 0);
  }

  public final synchronized void clearPending() {
    SharedPreferences prefs = this.prefs;
    Intrinsics.checkNotNullExpressionValue(prefs, "prefs");

    SharedPreferences.Editor editor = prefs.edit();
    editor.remove("encrypted_pending_flow");
    // commit() writes synchronously. Because the method is synchronized, two clears on one
    // instance never interleave.
    editor.commit();
  }
}
