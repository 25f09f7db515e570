// Stand-in for the host framework (stubs/): XOR with the seed's bytes, then URL-safe Base64.
package pt.bratevex.utils.crypto.impl;

import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

import pt.bratevex.utils.crypto.IEncryptor;
import pt.bratevex.utils.crypto.exeption.CryptoException;

/**
 * A reversible encoding: the UTF-8 bytes of the value are XOR-ed with the seed's bytes and written as
 * URL-safe Base64 without padding. Decoding input that is not such a value raises CryptoException.
 */
public class EncryptorBase64Impl implements IEncryptor {

	private byte[]	seed;

	public void setSeed(String seed) {
		this.seed = seed == null ? null : seed.getBytes(StandardCharsets.UTF_8);
	}

	public String encrypt(String value) throws CryptoException {
		if (value == null)
			throw new CryptoException("Nothing to encrypt");
		return Base64.getUrlEncoder().withoutPadding().encodeToString(xor(value.getBytes(StandardCharsets.UTF_8)));
	}

	public String decrypt(String value) throws CryptoException {
		if (value == null)
			throw new CryptoException("Nothing to decrypt");
		try {
			byte[] bytes = xor(Base64.getUrlDecoder().decode(value.trim()));
			return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
					.onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(bytes)).toString();
		}
		catch (IllegalArgumentException | CharacterCodingException e) {
			throw new CryptoException("Invalid encrypted value", e);
		}
	}

	/** XOR of the bytes with the seed, repeated. */
	private byte[] xor(byte[] bytes) throws CryptoException {
		if (seed == null || seed.length == 0)
			throw new CryptoException("No seed set");
		byte[] result = new byte[bytes.length];
		for (int i = 0; i < bytes.length; i++)
			result[i] = (byte) (bytes[i] ^ seed[i % seed.length]);
		return result;
	}
}
