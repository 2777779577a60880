package sync.kony.com.syncv2library.core.contract.base;

import sync.kony.com.syncv2library.core.contract.session.PersistenceSession;

/**
 * Declares no members of its own, so any change to PersistenceSession changes this contract too.
 */
public interface ObjectSyncHandler extends PersistenceSession
{
    // Inherits all the methods from PersistenceSession
}
