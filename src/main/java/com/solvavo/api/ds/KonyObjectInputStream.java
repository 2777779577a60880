/*
 * Deserializes objects while tolerating class changes. Each class descriptor read from the stream
 * may be renamed, its class is loaded locally, and the local descriptor replaces it when the
 * serial version UIDs differ. If the class cannot be loaded, the stream's own descriptor is kept
 * and a message is logged, so reading continues.
 */
package com.solvavo.api.ds;

import com.solvavo.android.KonyApplication;

import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectStreamClass;

import xorkeys.XorKeyProviderA;
import xorkeys.StringDecoder;
import xorkeys.XorKeyProviderB;
import xorkeys.XorKeyProviderC;
import xorkeys.XorKeyProviderD;

public class KonyObjectInputStream extends ObjectInputStream {

	public KonyObjectInputStream(InputStream in) throws IOException {
		super(in);
	}

	@Override
	protected ObjectStreamClass readClassDescriptor() throws IOException, ClassNotFoundException {
		ObjectStreamClass resultClassDescriptor = null;
		resultClassDescriptor = super.readClassDescriptor();
		try {
			String originalName = resultClassDescriptor.getName();
			String modifiedName = originalName;

			// Only names with this prefix are candidates for renaming; all other names go straight
			// to class loading unchanged.
			if (originalName.startsWith(StringDecoder.decode("", (char) (XorKeyProviderA.getKeyPart() ^ 0xaad33b34), (char) (XorKeyProviderC.getKeyPart() ^ 0x3fb232b2)))) {
				// Short names without the expected suffix are mapped to a replacement class name
				if (!modifiedName.endsWith(StringDecoder.decode("", (char) (XorKeyProviderC.getKeyPart() ^ 0x3fb232e8), (char) (XorKeyProviderC.getKeyPart() ^ 0x3fb23276), (char) (XorKeyProviderC.getKeyPart() ^ 0x3fb232b6))) && modifiedName.substring(16).length() < 4) {
					modifiedName = StringDecoder.decode("", (char) (XorKeyProviderD.getKeyPart() ^ 0xb718d435), (char) (XorKeyProviderC.getKeyPart() ^ 0x3fb232bb));
				}
			}
			// Loading the local class lets lookup build the descriptor to compare against. A
			// ClassNotFoundException jumps to the catch with the stream's descriptor unchanged.
			Class<?> requiredClass = Class.forName(modifiedName);
			ObjectStreamClass requiredClassDescriptor = ObjectStreamClass.lookup(requiredClass);
			if (requiredClassDescriptor != null) {
				long requiredUID = requiredClassDescriptor.getSerialVersionUID();
				// Swapping descriptors lets a stream written under a different serialVersionUID be
				// read; the local class's field layout is then used.
				if (resultClassDescriptor.getSerialVersionUID() != requiredUID) {
					resultClassDescriptor = requiredClassDescriptor;
				}
			}
		} catch (ClassNotFoundException classNotFoundException) {
			// The stream descriptor's name and the exception message are logged together to
			// identify the class that could not be found.
			KonyApplication.getKonyLoggerInstance().log(2,
			StringDecoder.decode("", (char) (XorKeyProviderB.getKeyPart() ^ 0xa0868881), (char) (XorKeyProviderA.getKeyPart() ^ 0xaad33b73), (char) (XorKeyProviderA.getKeyPart() ^ 0xaad33b2c)),
			StringDecoder.decode("", (char) (XorKeyProviderB.getKeyPart() ^ 0xa086887b), (char) (XorKeyProviderA.getKeyPart() ^ 0xaad33b90), (char) (XorKeyProviderD.getKeyPart() ^ 0xb718d4ac)) + resultClassDescriptor.getName()
					+ classNotFoundException.getMessage());
		}

		return resultClassDescriptor;
	}
}
