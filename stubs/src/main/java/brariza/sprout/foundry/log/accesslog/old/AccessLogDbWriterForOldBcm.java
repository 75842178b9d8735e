/*
 * Stand-in for the maker's foundry library, which no registry serves: only the members this
 * auto-configuration calls, doing the work it expects.
 */
package brariza.sprout.foundry.log.accesslog.old;

import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.sql.DataSource;

import brariza.sprout.foundry.log.accesslog.IAccessLogWriter;

import org.springframework.jdbc.core.namedparam.NamedParameterJdbcTemplate;
import org.springframework.transaction.PlatformTransactionManager;
import org.springframework.transaction.TransactionStatus;
import org.springframework.transaction.support.TransactionCallbackWithoutResult;
import org.springframework.transaction.support.TransactionTemplate;

/**
 * Writes one row a request, in a transaction, with the access log's keys as named parameters. The
 * error is written only with writeErrorLog.
 */
public class AccessLogDbWriterForOldBcm implements IAccessLogWriter {
	private NamedParameterJdbcTemplate jdbcTemplate;
	private TransactionTemplate transactionTemplate;
	private String insertQuery = "INSERT INTO ACCESS_LOG (GUID, USER_ID, METHOD, URI, STATUS, ELAPSED, CLIENT_IP, ERROR)"
			+ " VALUES (:guid, :userId, :method, :uri, :status, :elapsed, :clientIp, :error)";
	private boolean writeErrorLog;

	public void setDataSource(DataSource dataSource) {
		this.jdbcTemplate = new NamedParameterJdbcTemplate(dataSource);
	}

	public void setTransactionManager(PlatformTransactionManager transactionManager) {
		this.transactionTemplate = new TransactionTemplate(transactionManager);
	}

	public void setInsertQuery(String insertQuery) {
		this.insertQuery = insertQuery;
	}

	public void setWriteErrorLog(boolean writeErrorLog) {
		this.writeErrorLog = writeErrorLog;
	}

	@Override
	public void write(HttpServletRequest request, Map<String, Object> accessLog) {
		final Map<String, Object> row = new HashMap<String, Object>(accessLog);
		if (!writeErrorLog) {
			row.put("error", null);
		}
		transactionTemplate.execute(new TransactionCallbackWithoutResult() {
			@Override
			protected void doInTransactionWithoutResult(TransactionStatus status) {
				jdbcTemplate.update(insertQuery, row);
			}
		});
	}
}
