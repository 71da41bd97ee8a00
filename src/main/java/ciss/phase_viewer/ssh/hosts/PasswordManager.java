/*
 * Encrypts and decrypts saved host passwords with DES, keyed by the first eight bytes of a keyword
 * made of a fixed prefix, the current user name and a fixed suffix. One key and cipher serve both
 * directions, and each call re-initializes the cipher for its mode, so encrypt and decrypt calls
 * can alternate.
 */
package ciss.phase_viewer.ssh.hosts;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.spec.SecretKeySpec;

class PasswordManager {

	//don't need to save SecretKey ...
	private SecretKeySpec key;
	private Cipher cipher; 


	protected PasswordManager() throws NoSuchAlgorithmException, NoSuchPaddingException {
		String keyword = "KEY_PREFIX_PLACEHOLDER";
		String s1 = System.getProperty("user.name");
		keyword = keyword+s1;
		s1 = "KEY_SUFFIX_PLACEHOLDER";
		keyword = keyword+s1;
		
		
		
		// The keyword's bytes overwrite these eight in order; a keyword shorter than eight bytes
		// would leave the remaining ones as they are.
		byte[] initkey = {1, 2, 3, 4, 5, 6, 7, 8};
		
		//the DES key is the first bytes of the keyword
		byte[] tmpkey = keyword.getBytes();
		for(int i=0; i<tmpkey.length; i++) {
			if(i >= initkey.length) break;
			
			initkey[i] = tmpkey[i];
		}
		key = new SecretKeySpec(initkey, "DES");
		cipher = Cipher.getInstance("DES");
	}
	

	protected byte[] getEncryptedPassword(String password) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		cipher.init(Cipher.ENCRYPT_MODE, key);
		byte[] secret = cipher.doFinal(password.getBytes());
		return secret;
	}
	
	/**
	 * Bytes made with a different key or a damaged file raise BadPaddingException, which
	 * readPasswordFile catches and skips.
	 */
	protected String getPlainPassword(byte[] secret) throws InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
		cipher.init(Cipher.DECRYPT_MODE, key);
		byte[] password = cipher.doFinal(secret);
		return new String(password);
	}
}
