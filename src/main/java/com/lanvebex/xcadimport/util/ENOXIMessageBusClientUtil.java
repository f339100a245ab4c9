package com.lanvebex.xcadimport.util;

import jakarta.jms.Connection;
import jakarta.jms.ConnectionFactory;
import jakarta.jms.JMSException;

import javax.naming.InitialContext;
import javax.naming.NamingException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ENOXIMessageBusClientUtil {

	private static final Logger _log = LoggerFactory.getLogger("PowerByUX_Logger");
	private static Connection _connection = null;
	private static ConnectionFactory _connectionFactory;

	/**
	 * Lazily creates one shared, started connection under the class lock. A naming failure is
	 * rethrown as a plain Exception. Any other failure, including a null from getConnection, is
	 * logged, closes a connection already created and returns null, so the next call retries.
	 */
	public static synchronized Connection getInstance() throws Exception {
		_log.debug("ENOXIMessageBusClientUtil:getInstance started");

		if (_connection == null) {
			try {
				_connectionFactory = (ConnectionFactory) new InitialContext().lookup("java:comp/env/MOMConnectionFactory");
				_log.info("ENOXIMessageBusClientUtil:getInstance - Creating an instance for MDB ");
				ENOXIMessageBusClientUtil client = new ENOXIMessageBusClientUtil();
				_connection = client.getConnection();
				_connection.start();
			} catch (NamingException ex) {
				throw new Exception(ex.getMessage());
			} catch (Exception e) {
				_log.error("ENOXIMessageBusClientUtil:getInstance - Exception ::  " + e.getMessage());
				if (_connection != null) {
					try {
						_connection.close();
					} catch (JMSException ce) {
						_log.error("ENOXIMessageBusClientUtil:getInstance - Exception ::  " + ce.getMessage());
					}
				}
				_connection = null;
			}
		}

		_log.debug("ENOXIMessageBusClientUtil:getInstance completed");

		return _connection;

	}

	/**
	 * Returns null on JMSException; the caller's start() then fails and the shared connection
	 * stays null.
	 */
	private Connection getConnection() {
		try {
			return _connectionFactory.createConnection();
		} catch (JMSException e) {
			_log.error("Exception while fetching connection : {}", e.getMessage());
		}

		return null;

	}
}
