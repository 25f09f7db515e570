// Stand-in for the host framework (stubs/): a reversible, seed-keyed string encoder.
package pt.bratevex.utils.crypto;

import pt.bratevex.utils.crypto.exeption.CryptoException;

/**
 * Encodes and decodes strings with a seed.
 */
public interface IEncryptor {

	void setSeed(String seed);

	String encrypt(String value) throws CryptoException;

	String decrypt(String value) throws CryptoException;
}
