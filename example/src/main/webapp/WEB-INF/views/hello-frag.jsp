<%@ page contentType="application/plain; charset=UTF-8" %>hello fragment, guid: ${requestScope.guid}
