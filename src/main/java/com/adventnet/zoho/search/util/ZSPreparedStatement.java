/*
 * Wraps a JDBC PreparedStatement so callers use one batching sequence whatever the configured
 * database. On the MSSQL instance, addBatch runs the statement at once and records its row count
 * and first generated key, and executeBatch and getGeneratedKeys return those records; on other
 * databases the calls go to the driver's batch. The expected order is: set parameters, addBatch
 * per row, executeBatch, then getGeneratedKeys, and the first addBatch after an executeBatch
 * starts a fresh batch.
 */
package com.adventnet.zoho.search.util;

import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

public class ZSPreparedStatement {
  private static final Logger LOGGER = Logger.getLogger(ZSPreparedStatement.class.getName());
  private PreparedStatement preparedStatement;
  private ArrayList<Long> generatedIdList = new ArrayList<Long>();
  private ArrayList<Integer> numOfRowsAffectedList = new ArrayList<Integer>();
  /**
   * Set by executeBatch so the next addBatch clears the finished batch first; until then, on
   * MSSQL, getGeneratedKeys still returns that batch's keys.
   */
  private boolean isExecuted = false;
  
  public ZSPreparedStatement(PreparedStatement preparedStatement) {
    this.preparedStatement = preparedStatement;
  }

  public int[] executeBatch() throws Exception {
    int[] results;
    // On MSSQL each row was already written by addBatch, so this only returns the counts collected
    // there: three single-row inserts give {1, 1, 1}.
    if (SearchGridUtil.getDBInstance() != null && SearchGridUtil.getDBInstance() == SearchGridUtil.DataBase.MSSQL) {
      results = numOfRowsAffectedList.stream().mapToInt(Integer::intValue).toArray();
    } else {
      results = preparedStatement.executeBatch();
    }
    
    isExecuted = true;
    return results;
  }

  public void clearBatch() throws Exception {
    if (SearchGridUtil.getDBInstance() != null && SearchGridUtil.getDBInstance() == SearchGridUtil.DataBase.MSSQL) {
      // Only the collected counts and keys are dropped; rows that addBatch already wrote on MSSQL
      // stay in the database.
      if (numOfRowsAffectedList.size() > 0) {
        numOfRowsAffectedList = new ArrayList<Integer>();
      }
      if (generatedIdList.size() > 0){
        generatedIdList = new ArrayList<Long>();
      }
    } else {
      preparedStatement.clearBatch();
    }
  }

  public void addBatch() throws Exception {
    if(isExecuted) {
      clearBatch();
      isExecuted = false;
    }
    
    ResultSet generatedKeys = null;
    try {
      if (SearchGridUtil.getDBInstance() != null && SearchGridUtil.getDBInstance() == SearchGridUtil.DataBase.MSSQL) {
        // A failure here is not caught, so it reaches the caller and no count or key is recorded
        // for this row.
        int numOfRowsAffected = preparedStatement.executeUpdate();
        numOfRowsAffectedList.add(numOfRowsAffected);
        try {
          generatedKeys = preparedStatement.getGeneratedKeys();
          // Only the first generated key is kept, and none when the result set is empty or the
          // lookup fails, so the key array can be shorter than the count array.
          if (generatedKeys.next()) {
            generatedIdList.add(generatedKeys.getLong(1));
          }
        } catch (Exception e) {
          LOGGER.log(Level.FINE, "Unable to retrieve generated keys. The PreparedStatement may not have been created with RETURN_GENERATED_KEYS flag.", e);
        }
      } else {
        preparedStatement.addBatch();
      }
    } finally {
      try {
        if (generatedKeys != null) {
          generatedKeys.close();
        }
      } catch (Exception e) {
        LOGGER.log(Level.SEVERE, " Exception while closing resultSet", e);
      }
    }
    
  }

  public long[] getGeneratedKeys() throws Exception {
    ResultSet generatedKeys = null;
    try {
      //MsSQL executes each statement when it is added to the batch, unlike other DBs,
      //so the generated keys are collected at that point
      if (SearchGridUtil.getDBInstance() != null && SearchGridUtil.getDBInstance() == SearchGridUtil.DataBase.MSSQL) {
        return generatedIdList.stream().mapToLong(Long::longValue).toArray();
      }
      
      ArrayList<Long> resList = new ArrayList<Long>();
      // Collects the first column of every row, in result-set order.
      generatedKeys = preparedStatement.getGeneratedKeys();
      while (generatedKeys.next()) {
        resList.add(generatedKeys.getLong(1));
      }
      return resList.stream().mapToLong(Long::longValue).toArray();
    } finally {
      try {
        if (generatedKeys != null) {
          generatedKeys.close();
        }
      } catch (Exception e) {
        LOGGER.log(Level.SEVERE, " Exception while closing resultSet", e);
      }
    }
  }

  public void close() throws Exception {
    preparedStatement.close();
  }

  public PreparedStatement getPreparedstatement() {
    return preparedStatement;
  }
  
  
}
