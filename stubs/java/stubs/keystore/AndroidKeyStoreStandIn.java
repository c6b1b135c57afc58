// Stand-in for the device's "AndroidKeyStore" security provider (the Android Keystore), which a
// Robolectric run doesn't have. It makes the keys asked of it and keeps them in this process's memory, under
// the alias of their KeyGenParameterSpec: the AES keys that androidx.security's MasterKeys asks for, so that
// EncryptedSharedPreferences (the app's AesEncryptedStorage) works in runs and tests, and the RSA key pairs
// that the Okta SDK's storage asks for (real JDK keys: the private key through getKey(alias), the public key
// through getCertificate(alias), and KeyFactory("RSA", "AndroidKeyStore") answering the key's KeyInfo as inside
// secure hardware, as on a device with a hardware keystore). Decryption with those keys is the keystore's, as a
// device's second keystore provider (AndroidKeyStoreBCWorkaround, first among its providers) does it: OAEP with
// SHA-256 takes SHA-1 for MGF1 unless told otherwise. Install it with AndroidKeyStoreStandIn.install() before the
// first Keystore use. Keys are not kept across processes.
package stubs.keystore;

import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyInfo;
import android.security.keystore.KeyProperties;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.Key;
import java.security.KeyFactorySpi;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyPairGeneratorSpi;
import java.security.KeyStore;
import java.security.KeyStoreSpi;
import java.security.PrivateKey;
import java.security.Provider;
import java.security.ProviderException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.Security;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.interfaces.RSAKey;
import java.security.spec.AlgorithmParameterSpec;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.InvalidParameterSpecException;
import java.security.spec.KeySpec;
import java.security.spec.MGF1ParameterSpec;
import java.util.Collections;
import java.util.Date;
import java.util.Enumeration;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.CipherSpi;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.KeyGeneratorSpi;
import javax.crypto.SecretKey;
import javax.crypto.ShortBufferException;
import javax.crypto.spec.OAEPParameterSpec;
import javax.crypto.spec.PSource;
import javax.crypto.spec.SecretKeySpec;

public final class AndroidKeyStoreStandIn extends Provider {

    private static final Map<String, Key> KEYS = new ConcurrentHashMap<>();
    /** The RSA key pairs' public keys, as the certificates that the keystore keeps with them, and their specs. */
    private static final Map<String, Certificate> CERTIFICATES = new ConcurrentHashMap<>();
    private static final Map<String, KeyGenParameterSpec> SPECS = new ConcurrentHashMap<>();
    private static final Provider CIPHERS = new Provider("AndroidKeyStoreBCWorkaround", "1.0", "The keystore's ciphers") {
        { put("Cipher.RSA/ECB/OAEPWithSHA-256AndMGF1Padding", OaepCipher.class.getName()); }
    };

    public AndroidKeyStoreStandIn() {
        super("AndroidKeyStore", "1.0", "In-memory stand-in for the Android Keystore");
        put("KeyStore.AndroidKeyStore", Store.class.getName());
        put("KeyGenerator.AES", AesGenerator.class.getName());
        put("KeyPairGenerator.RSA", RsaGenerator.class.getName());
        put("KeyFactory.RSA", RsaKeyInfoFactory.class.getName());
    }

    /** Adds the provider once per JVM; later calls do nothing. */
    public static synchronized void install() {
        if (Security.getProvider("AndroidKeyStore") == null) Security.addProvider(new AndroidKeyStoreStandIn());
    }

    /** The keystore's ciphers go first, as on a device; Robolectric puts Conscrypt first as each test starts. */
    private static void ciphersFirst() {
        if (Security.getProviders()[0] != CIPHERS) {
            Security.removeProvider(CIPHERS.getName());
            Security.insertProviderAt(CIPHERS, 1);
        }
    }

    public static final class Store extends KeyStoreSpi {
        @Override public Key engineGetKey(String alias, char[] password) { return KEYS.get(alias); }
        @Override public Certificate[] engineGetCertificateChain(String alias) {
            return CERTIFICATES.containsKey(alias) ? new Certificate[] {CERTIFICATES.get(alias)} : null;
        }
        @Override public Certificate engineGetCertificate(String alias) { return CERTIFICATES.get(alias); }
        @Override public Date engineGetCreationDate(String alias) { return KEYS.containsKey(alias) ? new Date() : null; }
        @Override public void engineSetKeyEntry(String alias, Key key, char[] password, Certificate[] chain) {
            KEYS.put(alias, new SecretKeySpec(key.getEncoded(), key.getAlgorithm()));
        }
        @Override public void engineSetKeyEntry(String alias, byte[] key, Certificate[] chain) {
            KEYS.put(alias, new SecretKeySpec(key, "AES"));
        }
        @Override public void engineSetCertificateEntry(String alias, Certificate cert) {
            throw new UnsupportedOperationException("certificates are not kept");
        }
        @Override public void engineDeleteEntry(String alias) {
            KEYS.remove(alias);
            CERTIFICATES.remove(alias);
            SPECS.remove(alias);
        }
        @Override public Enumeration<String> engineAliases() { return Collections.enumeration(KEYS.keySet()); }
        @Override public boolean engineContainsAlias(String alias) { return KEYS.containsKey(alias); }
        @Override public int engineSize() { return KEYS.size(); }
        @Override public boolean engineIsKeyEntry(String alias) { return KEYS.containsKey(alias); }
        @Override public boolean engineIsCertificateEntry(String alias) { return false; }
        @Override public String engineGetCertificateAlias(Certificate cert) { return null; }
        @Override public void engineStore(OutputStream stream, char[] password) { }
        @Override public void engineLoad(InputStream stream, char[] password) { ciphersFirst(); }
        @Override public void engineLoad(KeyStore.LoadStoreParameter param) { ciphersFirst(); }
    }

    public static final class AesGenerator extends KeyGeneratorSpi {
        private String alias;
        private int bits = 256;
        private SecureRandom random = new SecureRandom();

        @Override protected void engineInit(SecureRandom random) { if (random != null) this.random = random; }
        @Override protected void engineInit(int keysize, SecureRandom random) { bits = keysize; engineInit(random); }
        @Override protected void engineInit(AlgorithmParameterSpec params, SecureRandom random) {
            KeyGenParameterSpec spec = (KeyGenParameterSpec) params;
            alias = spec.getKeystoreAlias();
            if (spec.getKeySize() > 0) bits = spec.getKeySize();
            engineInit(random);
        }
        @Override protected SecretKey engineGenerateKey() {
            byte[] key = new byte[bits / 8];
            random.nextBytes(key);
            SecretKey made = new SecretKeySpec(key, "AES");
            if (alias != null) KEYS.put(alias, made);
            return made;
        }
    }

    /** An RSA key pair of the JDK, 2048 bits unless the spec says, kept under the spec's alias. */
    public static final class RsaGenerator extends KeyPairGeneratorSpi {
        private KeyGenParameterSpec spec;
        private SecureRandom random = new SecureRandom();

        @Override public void initialize(int keysize, SecureRandom random) {
            throw new UnsupportedOperationException("the Android Keystore takes a KeyGenParameterSpec");
        }
        @Override public void initialize(AlgorithmParameterSpec params, SecureRandom random) {
            spec = (KeyGenParameterSpec) params;
            if (random != null) this.random = random;
        }
        @Override public KeyPair generateKeyPair() {
            try {
                KeyPairGenerator jdk = KeyPairGenerator.getInstance("RSA", "SunRsaSign");
                jdk.initialize(spec.getKeySize() > 0 ? spec.getKeySize() : 2048, random);
                KeyPair made = jdk.generateKeyPair();
                KEYS.put(spec.getKeystoreAlias(), made.getPrivate());
                CERTIFICATES.put(spec.getKeystoreAlias(), new PublicKeyCertificate(made.getPublic()));
                SPECS.put(spec.getKeystoreAlias(), spec);
                return made;
            } catch (GeneralSecurityException e) {
                throw new ProviderException(e);
            }
        }
    }

    /** The KeyInfo of a kept private key: its spec's sizes, purposes and modes, inside secure hardware. */
    public static final class RsaKeyInfoFactory extends KeyFactorySpi {
        @Override protected <T extends KeySpec> T engineGetKeySpec(Key key, Class<T> type) throws InvalidKeySpecException {
            String alias = null;
            for (Map.Entry<String, Key> kept : KEYS.entrySet()) if (kept.getValue() == key) alias = kept.getKey();
            KeyGenParameterSpec spec = alias == null ? null : SPECS.get(alias);
            if (spec == null || !type.isAssignableFrom(KeyInfo.class)) throw new InvalidKeySpecException("not a key of this keystore");
            int bits = ((RSAKey) key).getModulus().bitLength();
            return type.cast(new KeyInfo(alias, true, KeyProperties.ORIGIN_GENERATED, bits, spec.getKeyValidityStart(),
                    spec.getKeyValidityForOriginationEnd(), spec.getKeyValidityForConsumptionEnd(), spec.getPurposes(),
                    spec.getEncryptionPaddings(), spec.getSignaturePaddings(), spec.isDigestsSpecified() ? spec.getDigests() : null,
                    spec.getBlockModes(), spec.isUserAuthenticationRequired(), spec.getUserAuthenticationValidityDurationSeconds(),
                    spec.getUserAuthenticationType(), spec.isUserAuthenticationRequired(), spec.isUserAuthenticationValidWhileOnBody(),
                    spec.isUnlockedDeviceRequired(), spec.isUserPresenceRequired(), spec.isInvalidatedByBiometricEnrollment(),
                    spec.isUserConfirmationRequired(), KeyProperties.SECURITY_LEVEL_TRUSTED_ENVIRONMENT, KeyProperties.UNRESTRICTED_USAGE_COUNT));
        }
        @Override protected PublicKey engineGeneratePublic(KeySpec spec) throws InvalidKeySpecException {
            throw new InvalidKeySpecException("keys are made by the keystore's KeyPairGenerator");
        }
        @Override protected PrivateKey engineGeneratePrivate(KeySpec spec) throws InvalidKeySpecException {
            throw new InvalidKeySpecException("keys are made by the keystore's KeyPairGenerator");
        }
        @Override protected Key engineTranslateKey(Key key) throws InvalidKeyException {
            throw new InvalidKeyException("keys are made by the keystore's KeyPairGenerator");
        }
    }

    /** The certificate that the keystore keeps with a key pair, of which only its public key is read. */
    private static final class PublicKeyCertificate extends Certificate {
        private final PublicKey key;

        PublicKeyCertificate(PublicKey key) {
            super("X.509");
            this.key = key;
        }
        @Override public PublicKey getPublicKey() { return key; }
        @Override public byte[] getEncoded() throws CertificateEncodingException {
            throw new CertificateEncodingException("only the public key is kept");
        }
        @Override public void verify(PublicKey key) { throw new UnsupportedOperationException("only the public key is kept"); }
        @Override public void verify(PublicKey key, String provider) { verify(key); }
        @Override public String toString() { return "certificate of " + key; }
    }

    /**
     * RSA with OAEP (SHA-256) as the keystore does it: MGF1 with SHA-1 unless the parameters say otherwise (Conscrypt
     * takes SHA-256). A JDK Cipher keeps the provider of its first init, so this one also encrypts with the public key
     * that the caller takes from the key pair's certificate, with the parameters it is given.
     */
    public static final class OaepCipher extends CipherSpi {
        private static final OAEPParameterSpec KEYSTORE_DEFAULT =
                new OAEPParameterSpec("SHA-256", "MGF1", MGF1ParameterSpec.SHA1, PSource.PSpecified.DEFAULT);
        private Cipher rsa;

        @Override protected void engineInit(int mode, Key key, AlgorithmParameterSpec params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            try {
                rsa = Cipher.getInstance("RSA/ECB/OAEPPadding", "SunJCE");
            } catch (GeneralSecurityException e) {
                throw new ProviderException(e);
            }
            rsa.init(mode, key, params != null ? params : KEYSTORE_DEFAULT, random);
        }
        @Override protected void engineInit(int mode, Key key, SecureRandom random) throws InvalidKeyException {
            try {
                engineInit(mode, key, (AlgorithmParameterSpec) null, random);
            } catch (InvalidAlgorithmParameterException e) {
                throw new InvalidKeyException(e);
            }
        }
        @Override protected void engineInit(int mode, Key key, AlgorithmParameters params, SecureRandom random)
                throws InvalidKeyException, InvalidAlgorithmParameterException {
            try {
                engineInit(mode, key, params == null ? null : params.getParameterSpec(OAEPParameterSpec.class), random);
            } catch (InvalidParameterSpecException e) {
                throw new InvalidAlgorithmParameterException(e);
            }
        }
        @Override protected byte[] engineUpdate(byte[] in, int offset, int length) { return rsa.update(in, offset, length); }
        @Override protected int engineUpdate(byte[] in, int offset, int length, byte[] out, int at) throws ShortBufferException {
            return rsa.update(in, offset, length, out, at);
        }
        @Override protected byte[] engineDoFinal(byte[] in, int offset, int length) throws IllegalBlockSizeException, BadPaddingException {
            return rsa.doFinal(in, offset, length);
        }
        @Override protected int engineDoFinal(byte[] in, int offset, int length, byte[] out, int at)
                throws ShortBufferException, IllegalBlockSizeException, BadPaddingException {
            return rsa.doFinal(in, offset, length, out, at);
        }
        @Override protected void engineSetMode(String mode) { }
        @Override protected void engineSetPadding(String padding) { }
        @Override protected int engineGetBlockSize() { return 0; }
        @Override protected int engineGetOutputSize(int length) { return rsa.getOutputSize(length); }
        @Override protected byte[] engineGetIV() { return null; }
        @Override protected AlgorithmParameters engineGetParameters() { return rsa == null ? null : rsa.getParameters(); }
    }
}
