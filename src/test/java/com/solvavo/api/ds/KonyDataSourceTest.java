package com.solvavo.api.ds;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.solvavo.vm.LuaNil;
import com.solvavo.vm.LuaTable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * kony.store: a saved value is read back by a new data source (it is kept in the app's files)
 * until deleted; what can't be kept is refused with a message.
 */
@RunWith(RobolectricTestRunner.class)
public class KonyDataSourceTest {

	@Test
	public void keepsAValueUntilDeleted() {
		LuaTable value = new LuaTable();
		value.setTable("user", "ada");
		value.add(42.0);
		assertTrue(new KonyDataSource(RuntimeEnvironment.getApplication()).save("profile", value));

		KonyDataSource store = new KonyDataSource(RuntimeEnvironment.getApplication());
		LuaTable read = (LuaTable) store.read("profile");
		assertEquals("ada", read.getTable("user"));
		assertEquals(42.0, read.list.get(0));

		assertTrue(store.delete("profile"));
		assertNull(store.read("profile"));
		assertFalse(store.delete("profile"));
	}

	@Test
	public void refusesValuesItCannotKeepAndNamesOutsideItsFolder() {
		KonyDataSource store = new KonyDataSource(RuntimeEnvironment.getApplication());
		assertFalse(store.save("thread", new Object()));
		assertNotNull(store.errormsg);
		assertFalse(store.save("", "x"));
		assertFalse(store.save("../outside", "x"));
	}

	@Test
	public void nilInAKeptValueIsReadBackAsNil() {
		LuaTable value = new LuaTable();
		value.add(LuaNil.nil);
		assertTrue(new KonyDataSource(RuntimeEnvironment.getApplication()).save("holes", value));

		LuaTable read = (LuaTable) new KonyDataSource(RuntimeEnvironment.getApplication()).read("holes");
		assertSame(LuaNil.nil, read.list.get(0));
	}
}
