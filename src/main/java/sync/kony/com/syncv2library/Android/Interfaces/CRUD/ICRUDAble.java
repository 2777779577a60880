package sync.kony.com.syncv2library.Android.Interfaces.CRUD;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import sync.kony.com.syncv2library.Android.Exceptions.OfflineObjectsException;
import sync.kony.com.syncv2library.Android.GenericObject.DataRecord;

/**
 * Interface that handles CRUD operations.
 *
 * All the functions will throw OfflineObjectsException in case of an error, the exceptions need to
 * be handled by the consumer
 */
public interface ICRUDAble {

    /**
     * Creates a single data record for the given SDK object in the database as specified using the
     * provided dictionary.
     *
     * @param dataRecord The data record that needs to be inserted into the database
     * @param options    Additional options while creating the data record
     * @return dictionary of the created data record in the local database which would also have
     * the client id generated for this data record
     * @throws OfflineObjectsException in case of any failure
     */
    HashMap<String, Object> createRecordsInDatabase(DataRecord dataRecord,
                                                    Map<String, Object> options) throws OfflineObjectsException;

    /**
     * Updates single record in database
     *
     * @param dataRecord The data record that needs to be updated into the database. Ideally the
     *                   value is coming from the UI.
     * @param options    Additional options while updating the data record
     * @return number of database records affected in the update
     * @throws OfflineObjectsException in case of any failure
     */
    int updateRecordsInDatabase(DataRecord dataRecord, Map<String, Object> options)
            throws OfflineObjectsException;

    /**
     * Reads/Retrieves the records from the database based on the target conditions provided
     *
     * @param options (optional) Additional options while reading the data
     * @return a list of dictionaries of data records that match the target conditions given. If no
     * target conditions are provided, then all data records of the SDKObject are retrieved.
     * @throws OfflineObjectsException in case of any failure
     */
    List<HashMap<String, Object>> readRecordsFromDatabaseWithOptions(Map<String, Object> options)
            throws OfflineObjectsException;

    /**
     * Deletes the data records in the database that match the target conditions given
     *
     * @param options set of options to be used in delete
     * @return true if operation was successful
     * @throws OfflineObjectsException in case of any failure
     */
    Boolean deleteRecordsInDatabase(Map<String, Object> options) throws
            OfflineObjectsException;
}
