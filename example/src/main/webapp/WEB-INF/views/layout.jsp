<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Sprout example</title></head>
<body><h1>Sprout example layout</h1><p>guid: ${requestScope.guid}</p></body>
</html>
