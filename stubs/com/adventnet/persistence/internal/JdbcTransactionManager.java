/*
 * Stand-in for the persistence framework's transaction manager: a thread-bound JDBC transaction on
 * one MariaDB connection (JdbcTransaction). While a thread has one, RelationalAPI.getConnection()
 * and every Persistence call of the thread use its connection.
 */
package com.adventnet.persistence.internal;

import java.sql.Connection;
import java.sql.SQLException;

import javax.transaction.HeuristicMixedException;
import javax.transaction.HeuristicRollbackException;
import javax.transaction.InvalidTransactionException;
import javax.transaction.NotSupportedException;
import javax.transaction.RollbackException;
import javax.transaction.Status;
import javax.transaction.SystemException;
import javax.transaction.Transaction;
import javax.transaction.TransactionManager;

import com.adventnet.db.api.RelationalAPI;

public class JdbcTransactionManager implements TransactionManager {

	private static final JdbcTransactionManager INSTANCE = new JdbcTransactionManager();

	private final ThreadLocal<JdbcTransaction> current = new ThreadLocal<>();

	private final ThreadLocal<Integer> timeout = new ThreadLocal<>();

	private JdbcTransactionManager() {
	}

	public static JdbcTransactionManager getInstance() {
		return INSTANCE;
	}

	/**
	 * The connection of the thread's active transaction, or null.
	 */
	public Connection getTransactionConnection() {
		JdbcTransaction transaction = current.get();
		return transaction != null && (transaction.getStatus() == Status.STATUS_ACTIVE || transaction.getStatus() == Status.STATUS_MARKED_ROLLBACK) ? transaction.getConnection() : null;
	}

	@Override
	public void begin() throws NotSupportedException, SystemException {
		if (getTransactionConnection() != null) {
			throw new NotSupportedException("The thread already has a transaction");
		}
		RelationalAPI api = RelationalAPI.getInstance();
		try {
			Connection connection = api.borrowConnection();
			connection.setAutoCommit(false);
			Integer seconds = timeout.get();
			current.set(new JdbcTransaction(connection, seconds == null ? 0 : seconds));
		} catch (SQLException e) {
			SystemException systemException = new SystemException("Unable to begin a transaction: " + e.getMessage());
			systemException.initCause(e);
			throw systemException;
		}
	}

	@Override
	public void commit() throws RollbackException, HeuristicMixedException, HeuristicRollbackException, SecurityException, IllegalStateException, SystemException {
		JdbcTransaction transaction = active();
		current.remove();
		transaction.commit();
	}

	@Override
	public void rollback() throws IllegalStateException, SecurityException, SystemException {
		JdbcTransaction transaction = active();
		current.remove();
		transaction.rollback();
	}

	private JdbcTransaction active() {
		JdbcTransaction transaction = current.get();
		if (transaction == null) {
			throw new IllegalStateException("The thread has no transaction");
		}
		return transaction;
	}

	@Override
	public void setRollbackOnly() throws IllegalStateException {
		active().setRollbackOnly();
	}

	@Override
	public int getStatus() {
		JdbcTransaction transaction = current.get();
		return transaction == null ? Status.STATUS_NO_TRANSACTION : transaction.getStatus();
	}

	@Override
	public Transaction getTransaction() {
		return current.get();
	}

	@Override
	public void setTransactionTimeout(int seconds) {
		timeout.set(seconds);
	}

	@Override
	public Transaction suspend() {
		JdbcTransaction transaction = current.get();
		current.remove();
		return transaction;
	}

	@Override
	public void resume(Transaction transaction) throws InvalidTransactionException, IllegalStateException {
		if (transaction == null) {
			return;
		}
		if (!(transaction instanceof JdbcTransaction)) {
			throw new InvalidTransactionException("Not a transaction of this manager");
		}
		if (current.get() != null) {
			throw new IllegalStateException("The thread already has a transaction");
		}
		current.set((JdbcTransaction) transaction);
	}
}
