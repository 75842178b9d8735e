/*
 * Stand-in for the maker's foundry library, which no registry serves: only the members this
 * auto-configuration calls, doing the work it expects.
 */
package brariza.sprout.foundry.webmvc.filter;

/**
 * Logback's filter that puts the request's keys (req.requestURI, req.remoteHost, ...) into the MDC.
 */
public class MDCInsertingServletFilter extends ch.qos.logback.classic.helpers.MDCInsertingServletFilter {
}
