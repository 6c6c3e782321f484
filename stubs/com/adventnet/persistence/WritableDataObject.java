/*
 * Stand-in for the persistence framework's writable data object: a DataObject whose rows
 * PersistenceImpl writes to MariaDB (every DataObject here can be written).
 */
package com.adventnet.persistence;

public class WritableDataObject extends DataObject {
}
