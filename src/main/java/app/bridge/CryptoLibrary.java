/*
 * Forwards named crypto calls from the script layer to one shared CryptoEngine and returns its
 * result. The engine is created on the first call, using the application context. At that point
 * the UseCryptoLibrary property is read once to set the engine's static flag. Each recognised name
 * writes an entry line to the application log at level 1, then hands the raw parameter array to
 * the engine method of the same name. performEncryption and unknown names return null.
 */
package app.bridge;

import com.solvavo.android.KonyApplication;
import com.solvavo.android.KonyMain;
import com.solvavo.libintf.JSLibrary;

public class CryptoLibrary extends JSLibrary
{

	/**
	 * Static, so every instance of this library uses the same engine and the same property
	 * setting.
	 */
	private static CryptoEngine engine;
	
	@Override
	public String getNameSpace()
	{
		return "kony.crypto";
	}
	
	@Override
	public Object[] execute(String paramString, Object[] paramArrayOfObject)
	{		
		Object[] objArray = null;
		
		// Lazy creation means the property is read only on the first call; later changes to it are
		// not seen.
		if(engine == null) 
		{		 
			engine = new CryptoEngine(KonyMain.getAppContext());
			String useCryptoLibObj = KonyMain.getAppPropertyValue("UseCryptoLibrary");
			// The value is trimmed but compared case-sensitively, so " true " turns the flag on
			// and "TRUE" leaves it off.
			if(useCryptoLibObj != null && useCryptoLibObj.trim().equals("true"))	
			{
				CryptoEngine.useCryptoLibrary = true;	
			}
		
		}
		
		// Interned so the == comparisons below match the interned literals by content.
		String api_name = paramString.intern();
		if (api_name == "newKey") {
			KonyApplication.getInstance().log(1, "JSCryptoLib", " ENTER kony.crypto.newKey");
			objArray = engine.newKey(paramArrayOfObject);
		} 
		else if (api_name == "saveKey") {
			KonyApplication.getInstance().log(1, "JSCryptoLib", " ENTER kony.crypto.saveKey");
			objArray = engine.saveKey(paramArrayOfObject);
		} 
		else if (api_name == "createHash") {
			KonyApplication.getInstance().log(1, "JSCryptoLib", " ENTER kony.crypto.createHash");
			objArray = engine.createHash(paramArrayOfObject);
		} 
		else if (api_name == "retrievePublicKey") {
			KonyApplication.getInstance().log(1, "JSCryptoLib", " ENTER kony.crypto.retrievePublicKey");
			objArray = engine.retrievePublicKey(paramArrayOfObject);
		}
		else if (api_name == "deleteKey") {
			KonyApplication.getInstance().log(1, "JSCryptoLib", " ENTER kony.crypto.deleteKey");
			objArray = engine.deleteKey(paramArrayOfObject);
		}
		else if (api_name == "readKey") {
			KonyApplication.getInstance().log(1, "JSCryptoLib", " ENTER kony.crypto.readKey");
			objArray = engine.readKey(paramArrayOfObject);
		}
		else if (api_name == "encrypt") {
			KonyApplication.getInstance().log(1, "JSCryptoLib", " ENTER kony.crypto.encrypt");
			objArray = engine.encrypt(paramArrayOfObject);
		}
		else if (api_name == "performEncryption") {
			// no-op: returns null
		}
		else if (api_name == "decrypt") {
			KonyApplication.getInstance().log(1, "JSCryptoLib", " ENTER kony.crypto.decrypt");
			objArray = engine.decrypt(paramArrayOfObject);
		}
		else if (api_name == "createHMacHash") {
			KonyApplication.getInstance().log(1, "JSCryptoLib", " ENTER kony.crypto.createHMacHash");
			objArray = engine.createHMacHash(paramArrayOfObject);
		}
		
		else if (api_name == "createPBKDF2Key") {
			KonyApplication.getInstance().log(1, "JSCryptoLib", " ENTER kony.crypto.createPBKDF2Key");
			objArray = engine.createPBKDF2Key(paramArrayOfObject);
		}
		else if (api_name == "generateSecureRandom") {
			KonyApplication.getInstance().log(1, "JSCryptoLib", " ENTER kony.crypto.generateSecureRandom");
			objArray = engine.generateSecureRandom(paramArrayOfObject);
		}
		else if (api_name == "generateAsymmetricKeyPair") {
			KonyApplication.getInstance().log(1, "JSCryptoLib", " ENTER kony.crypto.generateAsymmetricKeyPair");
			objArray = engine.generateAsymmetricKeyPair(paramArrayOfObject);
		}
		else if (api_name == "asymmetricEncrypt") {
			KonyApplication.getInstance().log(1, "JSCryptoLib", " ENTER kony.crypto.asymmetricEncrypt");
			objArray = engine.asymmetricEncrypt(paramArrayOfObject);
		}
		else if (api_name == "asymmetricDecrypt") {
			KonyApplication.getInstance().log(1, "JSCryptoLib", " ENTER kony.crypto.asymmetricDecrypt");
			objArray = engine.asymmetricDecrypt(paramArrayOfObject);
		}
		else if (api_name == "retrieveAsymmetricPublicKey") {
			KonyApplication.getInstance().log(1, "JSCryptoLib", " ENTER kony.crypto.retrieveAsymmetricPublicKey");
			objArray = engine.retrieveAsymmetricPublicKey(paramArrayOfObject);
		}
		// Null unless a matching branch stored the engine's result.
		return objArray;
	}
}
