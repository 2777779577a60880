package com.wellato.sdkcommons.Database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.wellato.sdkcommons.Database.Contants.ObjectAttributeDataType;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYBasePreparedStatementBuilder;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderFactory;
import com.wellato.sdkcommons.Database.QueryBuilder.KNYPreparedStatementBuilderType;
import com.wellato.sdkcommons.Exceptions.KNYDatabaseException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DatabaseCommonsTest {
    private KNYDatabaseAPI db;

    @Before
    public void setUp() throws Exception {
        db = KNYDatabaseAPI.initializeDatabase(RuntimeEnvironment.getApplication(), "commons.db", null);
        db.executeQuery("CREATE TABLE books (id INTEGER PRIMARY KEY, title TEXT UNIQUE, pages INTEGER, price REAL)");
    }

    @Test
    public void crudThroughTheBuildersAndPreparedStatements() throws Exception {
        long id = db.executeSingleInsertStatement(insert(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate, "Dune", 412));
        assertEquals(1, id);
        db.executePreparedStatements(Arrays.asList(
                insert(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeInsertOrReplace, "Emma", 300),
                insert(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate, "Eon", 300)));

        HashMap<String, Object> byTitleDesc = new HashMap<>();
        byTitleDesc.put("title", "DESC");
        List<HashMap<String, Object>> rows = db.executeSelectPreparedStatement(builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead)
                .addProjectionColumns(Arrays.asList("title", "price"))
                .addWhereConditionMap(list(column("pages", 300, ObjectAttributeDataType.INTEGER)))
                .addOrderByMap(Collections.singletonList(byTitleDesc))
                .addLimitCondition(1, 1)
                .build());
        assertEquals(1, rows.size());
        assertEquals("Emma", rows.get(0).get("title"));
        assertEquals(12.5, rows.get(0).get("price"));

        rows = db.executeSelectPreparedStatement(builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeRead)
                .addLikeConditionMap(list(column("title", "E%", ObjectAttributeDataType.TEXT))).build());
        assertEquals(2, rows.size());
        rows = db.executeSelectPreparedStatement(builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeReadDistinct)
                .addProjectionColumns(Collections.singletonList("pages")).build());
        assertEquals(2, rows.size());

        db.executePreparedStatement(builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate)
                .addUpdateColumnsMap(list(column("pages", 500, ObjectAttributeDataType.INTEGER),
                        column("price", 20.25, ObjectAttributeDataType.NUMERIC)))
                .addWhereConditionMap(list(column("title", "Dune", ObjectAttributeDataType.TEXT)))
                .build());
        rows = db.executeSelectQuery("SELECT pages, price FROM books WHERE title = 'Dune'");
        assertEquals(500, rows.get(0).get("pages"));
        assertEquals(20.25, rows.get(0).get("price"));

        db.executePreparedStatement(builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeDelete)
                .addWhereConditionMap(list(column("pages", 300, ObjectAttributeDataType.INTEGER))).build());
        rows = db.executeSelectQuery("SELECT title FROM books");
        assertEquals(1, rows.size());
        assertEquals("Dune", rows.get(0).get("title"));
    }

    @Test
    public void failuresRollBackOnlyWhereAsked() throws Exception {
        db.executeSingleInsertStatement(insert(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate, "Dune", 412));
        KNYPreparedStatement duplicate = insert(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate, "Dune", 1);

        expectCode(2003, () -> db.executePreparedStatementsAsTransaction(new ArrayList<>(Arrays.asList(
                insert(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate, "Kept?", 1), duplicate))));
        assertEquals(1, db.executeSelectQuery("SELECT * FROM books").size());

        // without rollback the failing statement is skipped and the others are committed
        db.executePreparedStatements(Arrays.asList(
                insert(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate, "Kept", 1), duplicate));
        assertEquals(2, db.executeSelectQuery("SELECT * FROM books").size());
        expectCode(2003, () -> db.executeSingleInsertStatement(duplicate));

        db.executeQueries(Arrays.asList("INSERT INTO nowhere VALUES (1)", "INSERT INTO books (title) VALUES ('Raw')"));
        assertEquals(3, db.executeSelectQuery("SELECT * FROM books").size());
        expectCode(2003, () -> db.executeQueriesAsTransaction(Arrays.asList(
                "INSERT INTO books (title) VALUES ('Lost')", "INSERT INTO nowhere VALUES (1)")));
        assertEquals(3, db.executeSelectQuery("SELECT * FROM books").size());
        expectCode(2001, () -> db.executeSelectQuery("SELECT * FROM nowhere"));

        // the builders validate their input before any SQL is made
        expectCode(2900, () -> builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate)
                .addInsertValuesMap(new ArrayList<>()).build());
        expectCode(2900, () -> builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeUpdate)
                .addWhereConditionMap(list(column("title", "Dune", ObjectAttributeDataType.TEXT))).build());

        // an encryption passphrase that is not text is refused before the database is opened
        HashMap<String, Object> options = new HashMap<>();
        options.put("deviceDbEncryptionKey", 42);
        expectCode(2475, () -> KNYDatabaseAPI.initializeDatabase(RuntimeEnvironment.getApplication(), "secret.db", options));
    }

    @Test
    public void integersBeyondTheIntRangeKeepTheirValue() throws Exception {
        db.executeSingleInsertStatement(builder(KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate)
                .addInsertValuesMap(list(column("title", "Dune", ObjectAttributeDataType.TEXT),
                        column("pages", 3000000000L, ObjectAttributeDataType.INTEGER))).build());
        assertEquals(3000000000L, db.executeSelectQuery("SELECT pages FROM books").get(0).get("pages"));
    }

    @Test
    public void byteArrayBlobIsStoredAsItsBytes() throws Exception {
        db.executeQuery("CREATE TABLE scans (data BLOB)");
        db.executePreparedStatement(KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName("scans",
                KNYPreparedStatementBuilderType.KSPreparedStatementBuilderTypeCreate)
                .addInsertValuesMap(list(column("data", "scan".getBytes(), ObjectAttributeDataType.BLOB))).build());
        assertEquals("scan", db.executeSelectQuery("SELECT data FROM scans").get(0).get("data"));
    }

    private interface DbCall {
        void run() throws Exception;
    }

    private static void expectCode(int code, DbCall call) throws Exception {
        try {
            call.run();
            fail("expected error " + code);
        } catch (KNYDatabaseException expected) {
            assertEquals(code, expected.getErrorCode());
        }
    }

    private static KNYBasePreparedStatementBuilder builder(KNYPreparedStatementBuilderType type)
            throws KNYDatabaseException {
        return KNYPreparedStatementBuilderFactory.getPreparedStatementForTableName("books", type);
    }

    private static KNYPreparedStatement insert(KNYPreparedStatementBuilderType type, String title, int pages)
            throws KNYDatabaseException {
        return builder(type).addInsertValuesMap(list(
                column("title", title, ObjectAttributeDataType.TEXT),
                column("pages", pages, ObjectAttributeDataType.INTEGER),
                column("price", 12.5, ObjectAttributeDataType.NUMERIC))).build();
    }

    private static LinkedHashMap<String, Object> column(String name, Object value, ObjectAttributeDataType type) {
        LinkedHashMap<String, Object> column = new LinkedHashMap<>();
        column.put(name, value);
        column.put("dataType", type);
        return column;
    }

    @SafeVarargs
    private static List<LinkedHashMap<String, Object>> list(LinkedHashMap<String, Object>... columns) {
        return new ArrayList<>(Arrays.asList(columns));
    }
}
