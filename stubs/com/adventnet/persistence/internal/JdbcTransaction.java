/*
 * Stand-in for the persistence framework's transaction: one MariaDB JDBC connection with auto-commit
 * off, committed or rolled back as a whole; the registered synchronizations are told before and
 * after. A transaction that outlives its timeout is rolled back at commit.
 */
package com.adventnet.persistence.internal;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.Synchronization;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.xa.XAResource;

import com.adventnet.db.api.RelationalAPI;

public class JdbcTransaction implements Transaction {

	private static final Logger LOGGER = Logger.getLogger(JdbcTransaction.class.getName());

	private final Connection connection;

	private final long deadline;

	private final List<Synchronization> synchronizations = new ArrayList<>();

	private int status = Status.STATUS_ACTIVE;

	JdbcTransaction(Connection connection, int timeoutSeconds) {
		this.connection = connection;
		this.deadline = timeoutSeconds > 0 ? System.currentTimeMillis() + timeoutSeconds * 1000L : Long.MAX_VALUE;
	}

	Connection getConnection() {
		return connection;
	}

	@Override
	public void commit() throws RollbackException, SystemException {
		if (status != Status.STATUS_ACTIVE && status != Status.STATUS_MARKED_ROLLBACK) {
			throw new IllegalStateException("The transaction is not active");
		}
		if (status == Status.STATUS_ACTIVE && System.currentTimeMillis() > deadline) {
			LOGGER.log(Level.WARNING, "The transaction timed out; rolling it back");
			status = Status.STATUS_MARKED_ROLLBACK;
		}
		if (status == Status.STATUS_ACTIVE) {
			for (Synchronization synchronization : new ArrayList<>(synchronizations)) {
				synchronization.beforeCompletion();
			}
		}
		if (status == Status.STATUS_MARKED_ROLLBACK) {
			rollback();
			throw new RollbackException("The transaction was marked for rollback");
		}
		try {
			status = Status.STATUS_COMMITTING;
			connection.commit();
			status = Status.STATUS_COMMITTED;
		} catch (SQLException e) {
			rollback();
			RollbackException rollbackException = new RollbackException("Commit failed: " + e.getMessage());
			rollbackException.initCause(e);
			throw rollbackException;
		}
		complete();
	}

	@Override
	public void rollback() throws SystemException {
		if (status == Status.STATUS_COMMITTED || status == Status.STATUS_ROLLEDBACK) {
			throw new IllegalStateException("The transaction is already completed");
		}
		try {
			status = Status.STATUS_ROLLING_BACK;
			connection.rollback();
		} catch (SQLException e) {
			LOGGER.log(Level.SEVERE, "Rollback failed", e);
		} finally {
			status = Status.STATUS_ROLLEDBACK;
			complete();
		}
	}

	private void complete() {
		RelationalAPI.getInstance().releaseConnection(connection);
		for (Synchronization synchronization : new ArrayList<>(synchronizations)) {
			try {
				synchronization.afterCompletion(status);
			} catch (RuntimeException e) {
				LOGGER.log(Level.SEVERE, "A transaction synchronization failed after completion", e);
			}
		}
	}

	@Override
	public void setRollbackOnly() {
		status = Status.STATUS_MARKED_ROLLBACK;
	}

	@Override
	public int getStatus() {
		return status;
	}

	@Override
	public void registerSynchronization(Synchronization synchronization) {
		// A transaction already marked for rollback still takes the synchronization here, whereas
		// JTA's registerSynchronization throws RollbackException in that state.
		if (status != Status.STATUS_ACTIVE && status != Status.STATUS_MARKED_ROLLBACK) {
			throw new IllegalStateException("The transaction is not active");
		}
		synchronizations.add(synchronization);
	}

	@Override
	public boolean enlistResource(XAResource resource) throws SystemException {
		// This always throws SystemException, unlike a JTA transaction, whose enlistResource
		// enlists the XA resource in the transaction and returns true when it does.
		throw new SystemException("Only the JDBC connection of the transaction takes part in it");
	}

	@Override
	public boolean delistResource(XAResource resource, int flag) {
		return false;
	}
}
