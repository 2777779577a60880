/*
 * Supplies a fixed table of named constants and a namespace string through the
 * LibraryWithConstants interface, and exposes no callable methods. getConstants builds a new
 * Hashtable on every call. Its keys are strings produced at run time by StringDecoder, and its
 * values are Double numbers, further decoded strings, or KonyMenuItem constants. Every key, every
 * string value and the namespace from getNameSpace come from one pattern: StringDecoder.decodeTwo
 * or decodeThree is given a string plus two or three chars, each char being a XorKey class value
 * XORed with an int mask and narrowed to char. The static initializer sets methods to an empty
 * array, so getMethods lists nothing and execute returns null whatever it is asked. There is no
 * instance state, so the methods can be called in any order and on any instance.
 */
package com.solvavo.api;

import com.solvavo.api.ui.KonyMenuItem;
import com.solvavo.libintf.LibraryWithConstants;

import java.util.Hashtable;

import stringcodec.XorKeyA;
import stringcodec.XorKeyB;
import stringcodec.XorKeyC;
import stringcodec.XorKeyD;
import stringcodec.StringDecoder;

/**
 * Holds no instance fields. Each result depends only on the static methods array and on the
 * StringDecoder and XorKey classes, so any two instances behave identically.
 */
public class ConstantsLib implements LibraryWithConstants {
	/**
	 * Assigned exactly once, in the static block, and returned as the same array instance by every
	 * getMethods call. Its length is zero, which matches execute handling no method id at all.
	 */
	public static final String[] methods;
	
	static {
		// Runs during class initialization, before methods is assigned. Catching Exception keeps a
		// ClassNotFoundException or similar checked or runtime failure from aborting
		// initialization, so the assignment below is still reached. Errors such as LinkageError
		// are not Exceptions and would still propagate out of the initializer.
		try {
			// The returned Class object is not stored. Only the attempt itself matters, along with
			// the initialization of the named class if one is found.
			Class.forName("");
		} catch (Exception e) {
			// failure of this lookup is deliberately ignored
		}

		// A static final field must be definitely assigned by the end of the static block. Putting
		// the assignment after the try statement makes it run both on the normal path and after
		// the catch.
		methods = new String[]{};
	}

	/**
	 * Ignores method_id and params and returns null for every call, including negative or
	 * out-of-range ids. A caller that indexes the result gets a NullPointerException, so null is
	 * the only outcome to plan for.
	 */
	@Override
	public Object[] execute(int method_id, Object[] params) {
		return null;
	}

	/**
	 * Each call allocates a new table and repeats every decoding step. A caller may therefore add
	 * to or remove from the returned table without affecting later calls. The raw Hashtable type
	 * means keys and values come back as Object and need a cast.
	 */
	@Override
	public Hashtable getConstants() {
		// Hashtable is synchronized and throws NullPointerException on a null key or value. Every
		// decoder result and every KonyMenuItem constant stored below must be non-null for this
		// method to return at all.
		Hashtable ht = new Hashtable();
		// Each char argument keeps only the low 16 bits of its XOR, so only the low half of every
		// mask has any effect. For example, with mask 0x3D32BC98 the first char equals the low 16
		// bits of XorKeyA.value() XORed with 0xBC98; the upper 0x3D32 only flips bits the cast
		// discards. This first run maps three keys to 1.0, 2.0 and 3.0.
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyA.value()^0x3D32BC98), (char)(XorKeyD.value()^0x194089B7)), new Double(1.0));
		// The two decoder entry points differ only in how many chars they take. Each line calls
		// decodeTwo for two chars and decodeThree for three, and this choice does not change how
		// the entry is stored.
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyA.value()^0x3D32BC68), (char)(XorKeyC.value()^0x87572D16), (char)(XorKeyB.value()^0x93ABFB18)), new Double(2.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyA.value()^0x3D32BC28), (char)(XorKeyC.value()^0x87572D3E)), new Double(3.0));
		// Starts four entries whose values are decoder strings rather than Doubles. A consumer of
		// this table must check each value's type, for example with instanceof Double, before
		// treating it as a number.
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyD.value()^0x1940894C), (char)(XorKeyC.value()^0x87572D3E)), StringDecoder.decodeTwo("",
                (char)(XorKeyD.value()^0x1940898F), (char)(XorKeyA.value()^0x3D32BC7D)));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyA.value()^0x3D32BCE9), (char)(XorKeyB.value()^0x93ABFBD7), (char)(XorKeyD.value()^0x194089B1)), StringDecoder.decodeTwo("",
                (char)(XorKeyD.value()^0x19408917), (char)(XorKeyB.value()^0x93ABFB1D)));
		// Both chars of this key come from XorKeyB, with masks that differ only in their last
		// byte. Which XorKey class feeds which char varies from line to line and affects only the
		// decoded text.
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyB.value()^0x93ABFB06), (char)(XorKeyB.value()^0x93ABFB17)), StringDecoder.decodeTwo("",
                (char)(XorKeyA.value()^0x3D32BCD5), (char)(XorKeyC.value()^0x87572D32)));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyC.value()^0x87572DFE), (char)(XorKeyB.value()^0x93ABFB19)), StringDecoder.decodeThree("",
                (char)(XorKeyC.value()^0x87572DB3), (char)(XorKeyC.value()^0x87572DD6), (char)(XorKeyC.value()^0x87572D3A)));
		// Numeric values resume with an ascending run, 1.0 through 4.0, and each key gets its own
		// value.
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyD.value()^0x19408967), (char)(XorKeyD.value()^0x1940892F), (char)(XorKeyB.value()^0x93ABFB1B)), new Double(1.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyB.value()^0x93ABFBA2), (char)(XorKeyC.value()^0x87572D5C), (char)(XorKeyD.value()^0x194089B1)), new Double(2.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyC.value()^0x87572D53), (char)(XorKeyB.value()^0x93ABFB1B)), new Double(3.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyA.value()^0x3D32BCA7), (char)(XorKeyB.value()^0x93ABFB1D)), new Double(4.0));
		// The next nine values run 0, 9, 10, 0, 6, 8, 5, 5, 7, and a later block of nine entries
		// repeats exactly this sequence under different keys. Values are not unique here, since
		// two keys map to 0.0 and two to 5.0. A value-to-key inversion of the table would
		// therefore lose entries.
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyC.value()^0x87572DB5), (char)(XorKeyA.value()^0x3D32BC7F), (char)(XorKeyB.value()^0x93ABFB1C)), new Double(0.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyB.value()^0x93ABFBDF), (char)(XorKeyB.value()^0x93ABFBEE), (char)(XorKeyD.value()^0x194089B5)), new Double(9.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyB.value()^0x93ABFB86), (char)(XorKeyC.value()^0x87572D33)), new Double(10.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyA.value()^0x3D32BC25), (char)(XorKeyC.value()^0x87572D04), (char)(XorKeyD.value()^0x194089B6)), new Double(0.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyD.value()^0x1940896F), (char)(XorKeyA.value()^0x3D32BC71)), new Double(6.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyD.value()^0x194089BA), (char)(XorKeyA.value()^0x3D32BC71)), new Double(8.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyB.value()^0x93ABFBF8), (char)(XorKeyC.value()^0x87572DE3), (char)(XorKeyA.value()^0x3D32BC75)), new Double(5.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyD.value()^0x19408928), (char)(XorKeyB.value()^0x93ABFB84), (char)(XorKeyD.value()^0x194089B4)), new Double(5.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyB.value()^0x93ABFB5D), (char)(XorKeyA.value()^0x3D32BC72)), new Double(7.0));
		// A run of 0.0 through 3.0, followed by a single 11.0 that breaks the step of one.
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyD.value()^0x19408911), (char)(XorKeyD.value()^0x194089B7)), new Double(0.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyD.value()^0x19408961), (char)(XorKeyB.value()^0x93ABFB1A)), new Double(1.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyB.value()^0x93ABFB78), (char)(XorKeyA.value()^0x3D32BCBD), (char)(XorKeyA.value()^0x3D32BC71)), new Double(2.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyA.value()^0x3D32BC6E), (char)(XorKeyD.value()^0x194089B4), (char)(XorKeyD.value()^0x194089B4)), new Double(3.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyD.value()^0x19408954), (char)(XorKeyD.value()^0x194089DD), (char)(XorKeyB.value()^0x93ABFB1B)), new Double(11.0));
		// A complete run of 0.0 through 5.0 over six consecutive keys.
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyC.value()^0x87572D3E), (char)(XorKeyB.value()^0x93ABFB1C)), new Double(0.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyA.value()^0x3D32BC88), (char)(XorKeyD.value()^0x19408951), (char)(XorKeyC.value()^0x87572D3C)), new Double(1.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyD.value()^0x19408982), (char)(XorKeyC.value()^0x87572D3C)), new Double(2.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyA.value()^0x3D32BCB6), (char)(XorKeyA.value()^0x3D32BC76)), new Double(3.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyD.value()^0x19408920), (char)(XorKeyA.value()^0x3D32BC73)), new Double(4.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyC.value()^0x87572D29), (char)(XorKeyC.value()^0x87572D0C), (char)(XorKeyA.value()^0x3D32BC70)), new Double(5.0));
		// Four more entries in which both key and value come from the decoder. Changing
		// StringDecoder or any XorKey value changes both ends of these pairs at once.
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyA.value()^0x3D32BC5A), (char)(XorKeyD.value()^0x194089B0)), StringDecoder.decodeTwo("",
                (char)(XorKeyD.value()^0x19408936), (char)(XorKeyD.value()^0x194089B7)));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyD.value()^0x194089D0), (char)(XorKeyA.value()^0x3D32BCB1), (char)(XorKeyC.value()^0x87572D3B)), StringDecoder.decodeThree("",
                (char)(XorKeyD.value()^0x194089DD), (char)(XorKeyD.value()^0x19408959), (char)(XorKeyC.value()^0x87572D39)));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyD.value()^0x19408901), (char)(XorKeyC.value()^0x87572D33)), StringDecoder.decodeTwo("",
                (char)(XorKeyA.value()^0x3D32BC5B), (char)(XorKeyA.value()^0x3D32BC77)));
		// All six chars in this entry derive from XorKeyA alone. The result still goes through the
		// same decodeThree path as the mixed-key entries.
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyA.value()^0x3D32BCCA), (char)(XorKeyA.value()^0x3D32BC9B), (char)(XorKeyA.value()^0x3D32BC76)), StringDecoder.decodeThree("",
                (char)(XorKeyA.value()^0x3D32BCAD), (char)(XorKeyA.value()^0x3D32BC7E), (char)(XorKeyA.value()^0x3D32BC71)));
		// Repeats the earlier value sequence 0, 9, 10, 0, 6, 8, 5, 5, 7 under a second set of
		// keys. An edit to one block does not carry over to the other.
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyD.value()^0x19408931), (char)(XorKeyA.value()^0x3D32BC7C)), new Double(0.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyA.value()^0x3D32BCC0), (char)(XorKeyB.value()^0x93ABFB1F)), new Double(9.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyD.value()^0x1940899E), (char)(XorKeyB.value()^0x93ABFB17)), new Double(10.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyC.value()^0x87572D35), (char)(XorKeyB.value()^0x93ABFB17)), new Double(0.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyC.value()^0x87572D38), (char)(XorKeyA.value()^0x3D32BC74)), new Double(6.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyB.value()^0x93ABFB65), (char)(XorKeyA.value()^0x3D32BC73)), new Double(8.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyA.value()^0x3D32BC8C), (char)(XorKeyB.value()^0x93ABFBF4), (char)(XorKeyC.value()^0x87572D3C)), new Double(5.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyD.value()^0x194089B0), (char)(XorKeyB.value()^0x93ABFB3B), (char)(XorKeyD.value()^0x194089B4)), new Double(5.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyA.value()^0x3D32BC1E), (char)(XorKeyD.value()^0x194089B7)), new Double(7.0));
		// Two short runs follow, 0.0 to 3.0 and then 1.0 to 3.0. A new run begins wherever the
		// value drops back.
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyB.value()^0x93ABFB61), (char)(XorKeyA.value()^0x3D32BC77)), new Double(0.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyC.value()^0x87572D2B), (char)(XorKeyC.value()^0x87572D3A)), new Double(1.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyA.value()^0x3D32BCB9), (char)(XorKeyA.value()^0x3D32BC69), (char)(XorKeyB.value()^0x93ABFB1A)), new Double(2.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyB.value()^0x93ABFB23), (char)(XorKeyA.value()^0x3D32BC73)), new Double(3.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyA.value()^0x3D32BC28), (char)(XorKeyD.value()^0x19408902), (char)(XorKeyD.value()^0x194089B3)), new Double(1.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyC.value()^0x87572DB9), (char)(XorKeyB.value()^0x93ABFB1E)), new Double(2.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyC.value()^0x87572D5A), (char)(XorKeyB.value()^0x93ABFB52), (char)(XorKeyA.value()^0x3D32BC73)), new Double(3.0));
		// A full run of 1.0 through 9.0, one key per value, built from nine consecutive puts.
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyD.value()^0x19408915), (char)(XorKeyC.value()^0x87572D3D)), new Double(1.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyA.value()^0x3D32BC41), (char)(XorKeyC.value()^0x87572D3C)), new Double(2.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyA.value()^0x3D32BCEE), (char)(XorKeyA.value()^0x3D32BC7C)), new Double(3.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyD.value()^0x1940899F), (char)(XorKeyD.value()^0x194089B4)), new Double(4.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyD.value()^0x194089E1), (char)(XorKeyC.value()^0x87572D82), (char)(XorKeyA.value()^0x3D32BC76)), new Double(5.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyC.value()^0x87572D3E), (char)(XorKeyA.value()^0x3D32BC72)), new Double(6.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyA.value()^0x3D32BCF0), (char)(XorKeyC.value()^0x87572D05), (char)(XorKeyA.value()^0x3D32BC74)), new Double(7.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyA.value()^0x3D32BC6A), (char)(XorKeyD.value()^0x194089B2)), new Double(8.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyA.value()^0x3D32BCFF), (char)(XorKeyA.value()^0x3D32BC19), (char)(XorKeyA.value()^0x3D32BC77)), new Double(9.0));
		// Four string-valued pairs, then two numeric entries, then two more string pairs. Value
		// types alternate in groups rather than by any rule visible in the keys.
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyD.value()^0x194089BB), (char)(XorKeyC.value()^0x87572DED), (char)(XorKeyA.value()^0x3D32BC77)), StringDecoder.decodeTwo("",
                (char)(XorKeyD.value()^0x1940894C), (char)(XorKeyC.value()^0x87572D3A)));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyB.value()^0x93ABFBDE), (char)(XorKeyB.value()^0x93ABFB18)), StringDecoder.decodeThree("",
                (char)(XorKeyD.value()^0x194089BB), (char)(XorKeyA.value()^0x3D32BC58), (char)(XorKeyA.value()^0x3D32BC76)));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyC.value()^0x87572DB6), (char)(XorKeyB.value()^0x93ABFBCD), (char)(XorKeyB.value()^0x93ABFB1A)), StringDecoder.decodeTwo("",
                (char)(XorKeyA.value()^0x3D32BC12), (char)(XorKeyD.value()^0x194089B4)));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyC.value()^0x87572DDE), (char)(XorKeyA.value()^0x3D32BC72)), StringDecoder.decodeThree("",
                (char)(XorKeyA.value()^0x3D32BC56), (char)(XorKeyA.value()^0x3D32BC44), (char)(XorKeyA.value()^0x3D32BC74)));
		// These two numeric entries, 0.0 and 1.0, sit between the string-valued groups around
		// them.
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyC.value()^0x87572DD2), (char)(XorKeyB.value()^0x93ABFB1A)), new Double(0.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyD.value()^0x194089D6), (char)(XorKeyC.value()^0x87572D39)), new Double(1.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyB.value()^0x93ABFB1C), (char)(XorKeyD.value()^0x194089F9), (char)(XorKeyA.value()^0x3D32BC74)), StringDecoder.decodeTwo("",
                (char)(XorKeyC.value()^0x87572D6C), (char)(XorKeyD.value()^0x194089BE)));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyC.value()^0x87572DA4), (char)(XorKeyA.value()^0x3D32BC5C), (char)(XorKeyC.value()^0x87572D3E)), StringDecoder.decodeThree("",
                (char)(XorKeyD.value()^0x1940892A), (char)(XorKeyA.value()^0x3D32BCB3), (char)(XorKeyA.value()^0x3D32BC73)));
		// From here on, most numeric entries form short counting runs starting at 0.0 or 1.0.
		// Examples are 1, 2, 3; then 1, 2, 3, 4; then 0, 1, 2 repeated several times.
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyB.value()^0x93ABFB00), (char)(XorKeyA.value()^0x3D32BC75)), new Double(1.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyC.value()^0x87572D59), (char)(XorKeyB.value()^0x93ABFB1A)), new Double(2.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyD.value()^0x1940892D), (char)(XorKeyA.value()^0x3D32BC70)), new Double(3.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyC.value()^0x87572D84), (char)(XorKeyC.value()^0x87572D3E)), new Double(1.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyD.value()^0x19408974), (char)(XorKeyB.value()^0x93ABFB6A), (char)(XorKeyA.value()^0x3D32BC74)), new Double(2.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyB.value()^0x93ABFB0A), (char)(XorKeyD.value()^0x194089B1)), new Double(3.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyC.value()^0x87572DDA), (char)(XorKeyA.value()^0x3D32BC7F), (char)(XorKeyD.value()^0x194089B5)), new Double(4.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyD.value()^0x19408916), (char)(XorKeyC.value()^0x87572D38)), new Double(0.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyC.value()^0x87572DC0), (char)(XorKeyB.value()^0x93ABFBB7), (char)(XorKeyD.value()^0x194089B7)), new Double(1.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyB.value()^0x93ABFBB2), (char)(XorKeyD.value()^0x194089BF)), new Double(2.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyB.value()^0x93ABFB70), (char)(XorKeyC.value()^0x87572D3D)), new Double(0.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyD.value()^0x194089F5), (char)(XorKeyD.value()^0x194089B4)), new Double(1.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyC.value()^0x87572DEF), (char)(XorKeyA.value()^0x3D32BC76)), new Double(2.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyB.value()^0x93ABFB20), (char)(XorKeyB.value()^0x93ABFB30), (char)(XorKeyD.value()^0x194089B1)), new Double(0.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyA.value()^0x3D32BC30), (char)(XorKeyB.value()^0x93ABFB1E)), new Double(1.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyC.value()^0x87572D5F), (char)(XorKeyC.value()^0x87572D3D)), new Double(2.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyB.value()^0x93ABFB4B), (char)(XorKeyC.value()^0x87572D3F)), new Double(0.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyB.value()^0x93ABFB8B), (char)(XorKeyD.value()^0x194089B5)), new Double(1.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyD.value()^0x194089EF), (char)(XorKeyA.value()^0x3D32BC70)), new Double(0.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyC.value()^0x87572DA4), (char)(XorKeyC.value()^0x87572D32)), new Double(1.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyB.value()^0x93ABFBCF), (char)(XorKeyA.value()^0x3D32BCCA), (char)(XorKeyB.value()^0x93ABFB19)), new Double(2.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyB.value()^0x93ABFBEC), (char)(XorKeyB.value()^0x93ABFB1D)), new Double(0.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyC.value()^0x87572D13), (char)(XorKeyA.value()^0x3D32BC71), (char)(XorKeyB.value()^0x93ABFB1E)), new Double(1.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyA.value()^0x3D32BC00), (char)(XorKeyB.value()^0x93ABFBA3), (char)(XorKeyB.value()^0x93ABFB1C)), new Double(2.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyB.value()^0x93ABFBFB), (char)(XorKeyD.value()^0x194089B2)), new Double(0.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyC.value()^0x87572D25), (char)(XorKeyC.value()^0x87572DAA), (char)(XorKeyB.value()^0x93ABFB18)), new Double(1.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyC.value()^0x87572D0D), (char)(XorKeyD.value()^0x194089D5), (char)(XorKeyB.value()^0x93ABFB1D)), new Double(2.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyB.value()^0x93ABFB6F), (char)(XorKeyA.value()^0x3D32BC77)), new Double(1.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyA.value()^0x3D32BC2F), (char)(XorKeyB.value()^0x93ABFBA4), (char)(XorKeyC.value()^0x87572D3D)), new Double(2.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyC.value()^0x87572D9D), (char)(XorKeyC.value()^0x87572D95), (char)(XorKeyB.value()^0x93ABFB1D)), new Double(3.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyC.value()^0x87572D90), (char)(XorKeyD.value()^0x194089B7)), new Double(1.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyC.value()^0x87572DCF), (char)(XorKeyA.value()^0x3D32BCF9), (char)(XorKeyB.value()^0x93ABFB1D)), new Double(2.0));
		// Begins the first of two back-to-back full runs of 1.0 through 9.0. Each run has its own
		// nine keys.
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyD.value()^0x19408975), (char)(XorKeyB.value()^0x93ABFB19)), new Double(1.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyC.value()^0x87572D73), (char)(XorKeyB.value()^0x93ABFB17)), new Double(2.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyD.value()^0x1940894B), (char)(XorKeyB.value()^0x93ABFB19)), new Double(3.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyB.value()^0x93ABFB07), (char)(XorKeyD.value()^0x194089BE)), new Double(4.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyA.value()^0x3D32BC89), (char)(XorKeyD.value()^0x194089BE)), new Double(5.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyA.value()^0x3D32BC69), (char)(XorKeyC.value()^0x87572D65), (char)(XorKeyC.value()^0x87572D3A)), new Double(6.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyD.value()^0x1940893F), (char)(XorKeyA.value()^0x3D32BC70)), new Double(7.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyB.value()^0x93ABFBD9), (char)(XorKeyD.value()^0x194089B0)), new Double(8.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyC.value()^0x87572D43), (char)(XorKeyC.value()^0x87572D32)), new Double(9.0));
		// The second full 1.0 to 9.0 run starts here, directly after the first ends at 9.0.
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyC.value()^0x87572D16), (char)(XorKeyC.value()^0x87572D3A)), new Double(1.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyD.value()^0x19408980), (char)(XorKeyC.value()^0x87572D3D)), new Double(2.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyD.value()^0x194089A6), (char)(XorKeyA.value()^0x3D32BC74)), new Double(3.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyC.value()^0x87572D3E), (char)(XorKeyD.value()^0x19408970), (char)(XorKeyD.value()^0x194089B1)), new Double(4.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyC.value()^0x87572D65), (char)(XorKeyC.value()^0x87572D3B)), new Double(5.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyA.value()^0x3D32BC88), (char)(XorKeyC.value()^0x87572D38)), new Double(6.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyA.value()^0x3D32BCD5), (char)(XorKeyA.value()^0x3D32BCC8), (char)(XorKeyB.value()^0x93ABFB18)), new Double(7.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyB.value()^0x93ABFB50), (char)(XorKeyA.value()^0x3D32BC70)), new Double(8.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyA.value()^0x3D32BC4E), (char)(XorKeyD.value()^0x1940891D), (char)(XorKeyD.value()^0x194089B2)), new Double(9.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyB.value()^0x93ABFB91), (char)(XorKeyD.value()^0x194089B3)), new Double(1.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyA.value()^0x3D32BCC5), (char)(XorKeyB.value()^0x93ABFB1C), (char)(XorKeyD.value()^0x194089B3)), new Double(2.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyD.value()^0x19408907), (char)(XorKeyD.value()^0x194089BF)), new Double(3.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyD.value()^0x19408925), (char)(XorKeyC.value()^0x87572D57), (char)(XorKeyB.value()^0x93ABFB18)), new Double(1.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyB.value()^0x93ABFB55), (char)(XorKeyC.value()^0x87572D33)), new Double(2.0));
		// Two string-valued pairs, followed by a lone 1.0 entry.
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyA.value()^0x3D32BCA4), (char)(XorKeyC.value()^0x87572D3A)), StringDecoder.decodeThree("",
                (char)(XorKeyC.value()^0x87572D38), (char)(XorKeyA.value()^0x3D32BCEC), (char)(XorKeyC.value()^0x87572D3D)));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyA.value()^0x3D32BCB3), (char)(XorKeyD.value()^0x194089B3)), StringDecoder.decodeTwo("",
                (char)(XorKeyB.value()^0x93ABFBF8), (char)(XorKeyB.value()^0x93ABFB1E)));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyC.value()^0x87572DB9), (char)(XorKeyA.value()^0x3D32BC8B), (char)(XorKeyB.value()^0x93ABFB1F)), new Double(1.0));
		// The values here go 1, 2, 4, 6 and skip 3 and 5. Every value is written out literally
		// rather than computed from a counter, so gaps like this are part of the data.
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyD.value()^0x1940892B), (char)(XorKeyC.value()^0x87572D3A)), new Double(1.0));
		// The last operand is written mask-first, but XOR is commutative. The char is identical to
		// XorKeyA.value()^0x3D32BC74.
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyA.value()^0x3D32BCBE), (char)(XorKeyB.value()^0x93ABFB22), (char)(0x3D32BC74^XorKeyA.value())), new Double(2.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyC.value()^0x87572D46), (char)(XorKeyA.value()^0x3D32BC3D), (char)(XorKeyA.value()^0x3D32BC75)), new Double(4.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyB.value()^0x93ABFB6F), (char)(XorKeyD.value()^0x19408935), (char)(XorKeyB.value()^0x93ABFB1F)), new Double(6.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyD.value()^0x19408907), (char)(XorKeyB.value()^0x93ABFB17)), new Double(1.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyD.value()^0x1940896E), (char)(XorKeyA.value()^0x3D32BC75)), new Double(2.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyD.value()^0x194089E8), (char)(XorKeyA.value()^0x3D32BC6C), (char)(XorKeyB.value()^0x93ABFB1F)), new Double(3.0));
		// A full run of 0.0 through 8.0 over nine keys, the longest zero-based run in the table.
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyD.value()^0x19408910), (char)(XorKeyC.value()^0x87572D3B)), new Double(0.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyA.value()^0x3D32BC03), (char)(XorKeyB.value()^0x93ABFB9F), (char)(XorKeyB.value()^0x93ABFB1A)), new Double(1.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyA.value()^0x3D32BCEE), (char)(XorKeyA.value()^0x3D32BC76)), new Double(2.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyA.value()^0x3D32BC29), (char)(XorKeyD.value()^0x194089B1)), new Double(3.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyD.value()^0x19408937), (char)(XorKeyC.value()^0x87572D38)), new Double(4.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyD.value()^0x194089C7), (char)(XorKeyC.value()^0x87572D3F)), new Double(5.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyB.value()^0x93ABFB30), (char)(XorKeyA.value()^0x3D32BC4A), (char)(XorKeyB.value()^0x93ABFB1E)), new Double(6.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyB.value()^0x93ABFBE3), (char)(XorKeyC.value()^0x87572D5D), (char)(XorKeyB.value()^0x93ABFB1A)), new Double(7.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyD.value()^0x19408919), (char)(XorKeyA.value()^0x3D32BC7D)), new Double(8.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyD.value()^0x194089C8), (char)(XorKeyC.value()^0x87572D33)), new Double(0.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyD.value()^0x19408930), (char)(XorKeyC.value()^0x87572D3C)), new Double(1.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyB.value()^0x93ABFB9F), (char)(XorKeyD.value()^0x1940896C), (char)(XorKeyB.value()^0x93ABFB1F)), new Double(2.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyD.value()^0x1940898B), (char)(XorKeyA.value()^0x3D32BC71)), new Double(1.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyC.value()^0x87572D94), (char)(XorKeyC.value()^0x87572D3A)), new Double(2.0));
		// Another run with a gap, 1, 2, 4, consistent with values being listed literally.
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyA.value()^0x3D32BC52), (char)(XorKeyB.value()^0x93ABFB19)), new Double(1.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyB.value()^0x93ABFB77), (char)(XorKeyD.value()^0x194089B5)), new Double(2.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyD.value()^0x19408948), (char)(XorKeyD.value()^0x1940892A), (char)(XorKeyA.value()^0x3D32BC76)), new Double(4.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyC.value()^0x87572D44), (char)(XorKeyA.value()^0x3D32BC77)), new Double(1.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyC.value()^0x87572D08), (char)(XorKeyB.value()^0x93ABFB1A)), new Double(2.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyB.value()^0x93ABFB87), (char)(XorKeyC.value()^0x87572D91), (char)(XorKeyB.value()^0x93ABFB1B)), new Double(3.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyD.value()^0x194089F9), (char)(XorKeyD.value()^0x194089BE)), new Double(1.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyA.value()^0x3D32BC7A), (char)(XorKeyD.value()^0x194089BE)), new Double(2.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyB.value()^0x93ABFB32), (char)(XorKeyB.value()^0x93ABFB1A)), new Double(1.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyC.value()^0x87572D28), (char)(XorKeyB.value()^0x93ABFB16), (char)(XorKeyD.value()^0x194089B5)), new Double(2.0));
		// Two four-entry runs, 1.0 through 4.0, come one after the other.
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyB.value()^0x93ABFB37), (char)(XorKeyB.value()^0x93ABFB1B)), new Double(1.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyA.value()^0x3D32BCB5), (char)(XorKeyD.value()^0x194089C8), (char)(XorKeyC.value()^0x87572D3B)), new Double(2.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyA.value()^0x3D32BCD4), (char)(XorKeyC.value()^0x87572D38)), new Double(3.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyA.value()^0x3D32BC94), (char)(XorKeyB.value()^0x93ABFBA3), (char)(XorKeyC.value()^0x87572D3B)), new Double(4.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyA.value()^0x3D32BCBD), (char)(XorKeyD.value()^0x1940890F), (char)(XorKeyB.value()^0x93ABFB19)), new Double(1.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyD.value()^0x19408946), (char)(XorKeyA.value()^0x3D32BC44), (char)(XorKeyA.value()^0x3D32BC73)), new Double(2.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyB.value()^0x93ABFBD8), (char)(XorKeyD.value()^0x194089B3)), new Double(3.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyC.value()^0x87572DAA), (char)(XorKeyB.value()^0x93ABFB34), (char)(XorKeyC.value()^0x87572D3D)), new Double(4.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyA.value()^0x3D32BC09), (char)(XorKeyB.value()^0x93ABFB1A)), new Double(1.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyC.value()^0x87572D5F), (char)(XorKeyA.value()^0x3D32BCD1), (char)(XorKeyC.value()^0x87572D3C)), new Double(2.0));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyB.value()^0x93ABFBCB), (char)(XorKeyD.value()^0x194089BE)), new Double(1.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyC.value()^0x87572D6C), (char)(XorKeyA.value()^0x3D32BC58), (char)(XorKeyA.value()^0x3D32BC73)), new Double(2.0));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyC.value()^0x87572D4F), (char)(XorKeyB.value()^0x93ABFBC5), (char)(XorKeyC.value()^0x87572D3D)), new Double(3.0));
		// The last six decoder-string pairs before the menu constants. The two sides of each pair
		// may be built by decodeTwo and decodeThree in either combination.
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyC.value()^0x87572DDB), (char)(XorKeyA.value()^0x3D32BC4D), (char)(XorKeyD.value()^0x194089B5)), StringDecoder.decodeThree("",
                (char)(XorKeyA.value()^0x3D32BC1A), (char)(XorKeyD.value()^0x194089EB), (char)(XorKeyC.value()^0x87572D3A)));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyB.value()^0x93ABFB46), (char)(XorKeyC.value()^0x87572D8D), (char)(XorKeyA.value()^0x3D32BC77)), StringDecoder.decodeTwo("",
                (char)(XorKeyA.value()^0x3D32BCC6), (char)(XorKeyB.value()^0x93ABFB1D)));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyB.value()^0x93ABFB94), (char)(XorKeyD.value()^0x194089B6)), StringDecoder.decodeThree("",
                (char)(XorKeyD.value()^0x19408931), (char)(XorKeyB.value()^0x93ABFB34), (char)(XorKeyA.value()^0x3D32BC75)));
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyA.value()^0x3D32BC55), (char)(XorKeyC.value()^0x87572D7F), (char)(XorKeyB.value()^0x93ABFB1C)), StringDecoder.decodeTwo("",
                (char)(XorKeyD.value()^0x19408964), (char)(XorKeyC.value()^0x87572D3E)));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyA.value()^0x3D32BCDD), (char)(XorKeyD.value()^0x194089B6)), StringDecoder.decodeThree("",
                (char)(XorKeyD.value()^0x194089B3), (char)(XorKeyC.value()^0x87572DAA), (char)(XorKeyD.value()^0x194089B6)));
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyA.value()^0x3D32BC2C), (char)(XorKeyB.value()^0x93ABFB19)), StringDecoder.decodeTwo("",
                (char)(XorKeyC.value()^0x87572D00), (char)(XorKeyA.value()^0x3D32BC77)));
		// The final five entries store KonyMenuItem show-as-action fields instead of literals.
		// These values follow whatever those fields hold, and their type is whatever KonyMenuItem
		// declares.
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyC.value()^0x87572D40), (char)(XorKeyA.value()^0x3D32BC67), (char)(XorKeyB.value()^0x93ABFB1D)), KonyMenuItem.MENUITEM_SHOW_AS_ACTION_NEVER);
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyC.value()^0x87572D76), (char)(XorKeyD.value()^0x194089B4), (char)(XorKeyD.value()^0x194089B4)), KonyMenuItem.MENUITEM_SHOW_AS_ACTION_ALWAYS);
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyB.value()^0x93ABFB55), (char)(XorKeyD.value()^0x194089B7)), KonyMenuItem.MENUITEM_SHOW_AS_ACTION_IF_ROOM);
		ht.put(StringDecoder.decodeThree("",
                (char)(XorKeyD.value()^0x1940897E), (char)(XorKeyA.value()^0x3D32BC98), (char)(XorKeyA.value()^0x3D32BC70)), KonyMenuItem.MENUITEM_SHOW_AS_ACTION_ALWAYS_WITH_TEXT);
		ht.put(StringDecoder.decodeTwo("",
                (char)(XorKeyA.value()^0x3D32BCD6), (char)(XorKeyB.value()^0x93ABFB1B)), KonyMenuItem.MENUITEM_SHOW_AS_ACTION_IF_ROOM_WITH_TEXT);
		// If two decoded keys compare equal, the later put replaces the earlier value. The
		// returned table may then hold fewer entries than the number of put calls above.
		return ht;
	}

	/**
	 * Returns the shared static array itself rather than a copy. It is the empty array set in the
	 * static block.
	 */
	@Override
	public String[] getMethods() {
		return methods;
	}

	/**
	 * Decodes the namespace on every call instead of caching it, using one decodeThree over chars
	 * built from XorKeyA and XorKeyC. It depends on those classes and StringDecoder in the same
	 * way as the keys in getConstants.
	 */
	@Override
	public String getNameSpace() {
		return StringDecoder.decodeThree("",(char)(XorKeyA.value()^0x3D32BC0A), (char)(XorKeyC.value()^0x87572DD3), (char)(XorKeyA.value()^0x3D32BC70));
	}
}
