package com.braratec.db;

import com.braratec.app.AeroqualMainFrame;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.sql.Statement;

import javax.sql.rowset.CachedRowSet;
import javax.sql.rowset.RowSetProvider;

/*
 * This object manages the jdbc connectivity and opens the database.
 * 
 */


public class SQLConnection {

  	private boolean connected= false;
  	
  	private Connection con;
  	
  	private String driverName="org.hsqldb.jdbcDriver";

  	/**
  	 * One shared instance is created when the class loads. Every DAO and the server use this
  	 * single connection.
  	 */
  	private static SQLConnection instance = new SQLConnection();
  	
  	public static SQLConnection getInstance(){
  		return instance;
  	}
  	
  	// Doubles single quotes so a value can be embedded in an SQL string literal
  	public static String escape(String value){
  		// Doubling quotes turns it's into it''s. String.valueOf turns a null value into the text
  		// "null", so null is stored as that four-letter string.
  		return String.valueOf(value).replace("'", "''");
  	}
  	
	public void connect(String host, int port, String username, String password)throws Exception {
		
		// Once connected, later calls return at once even with other parameters, until disconnect
		// clears this flag.
		if (connected) return;
    	
		Class.forName(driverName);
		
		con = DriverManager.getConnection(host+":"+port,username,password);
		
		this.connected=true;
		AeroqualMainFrame.logger.info("Database connection established...");
	}
	
	public void disconnect() throws SQLException{
		
		con.close();
		connected = false;
	
    }
	
	public synchronized void execute(String sql) throws SQLException{
		
		Statement stmt =con.createStatement();
		stmt.execute(sql);
		stmt.close();
		
	}
	
	public synchronized void executeUpdate(String sql) throws SQLException{
			
			Statement stmt =con.createStatement();
			stmt.executeUpdate(sql);
			stmt.close();
		
	}
	
	public synchronized ResultSet executeQuery(String sql)throws SQLException{
		
		// The rows are copied into a disconnected CachedRowSet, so the statement and its result
		// set are closed here and the caller reads the copy after the lock is released.
		Statement stmt =con.createStatement();		
		ResultSet rs = stmt.executeQuery(sql);
		CachedRowSet crs = RowSetProvider.newFactory().createCachedRowSet();
		crs.populate(rs);
		stmt.close();
		return crs;
		
	}
	
	public synchronized PreparedStatement prepareStatement(String sql) throws SQLException{
		
		return con.prepareStatement(sql);
	}
	
	public synchronized void commit() throws Exception {
		
		con.commit();
		
	}
	
	public synchronized void rollback()throws Exception {
		
		con.rollback();
	}
}
