// Stand-in for the in-house crypto library (com.huawei.nss.cbb), which can't be had: keys from a
// settings file, AES-256-GCM by CipherPcg.
package com.huawei.nss.cbb;

import com.huawei.nss.Conf;
import com.huawei.nss.cbb.cipher.CipherPcg;
import com.huawei.paas.encrypt.cbb.CipherException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Properties;

/**
 * Key lookup by alias and the password encryption of the stored passwords.
 * <p>
 * The keys are read once from {@value #KEY_FILE} in the configuration directory
 * ({@link Conf#getFilePath}), one {@code alias=Base64 of 32 bytes} line each.
 */
public final class CbbService
{
    /** The settings file holding the keys. */
    public static final String KEY_FILE = "cbb_keys.properties";

    /**
     * Key alias for each type of encryptKeyV3/decryptKeyV3: 0 the log-backup SFTP password
     * (pcg.logback.ftpPwd, written by CipherPcg with this alias), 1 the external-domain passwords.
     */
    private static final String[] V3_KEY_ALIASES = {"PCG_LogBackFtpKey", "PCG_ExdomainKey"};

    private static Properties keys;

    private CbbService()
    {
    }

    /**
     * The key (Base64 text) of an alias.
     *
     * @throws CipherException when the settings file can't be read or has no such alias
     */
    public static String getKey(String alias) throws CipherException
    {
        String key = loadKeys().getProperty(alias);
        if (key == null)
        {
            throw new CipherException("No key " + alias + " in " + KEY_FILE);
        }
        return key;
    }

    /**
     * Encrypts a password with the key of the type; {@link #decryptKeyV3} and
     * {@code CipherPcg.getInstance(getKey(alias), iv).decrypt} read it back.
     */
    public static String encryptKeyV3(String plainText, int type) throws CipherException
    {
        return CipherPcg.getInstance(getKey(aliasOf(type)), false).aes256Encrypt(plainText);
    }

    /**
     * Decrypts a password written with the key of the type.
     */
    public static String decryptKeyV3(String cipherText, int type) throws CipherException
    {
        return CipherPcg.getInstance(getKey(aliasOf(type)), (String) null).decrypt(cipherText);
    }

    private static String aliasOf(int type) throws CipherException
    {
        if (type < 0 || type >= V3_KEY_ALIASES.length)
        {
            throw new CipherException("Unknown key type " + type);
        }
        return V3_KEY_ALIASES[type];
    }

    private static synchronized Properties loadKeys() throws CipherException
    {
        if (keys == null)
        {
            String path = Conf.getFilePath(KEY_FILE);
            if (path == null)
            {
                throw new CipherException("Configuration directory not found for " + KEY_FILE);
            }
            Properties read = new Properties();
            try (InputStream in = Files.newInputStream(Paths.get(path)))
            {
                read.load(in);
            }
            catch (IOException e)
            {
                throw new CipherException("Can't read " + path, e);
            }
            keys = read;
        }
        return keys;
    }
}
