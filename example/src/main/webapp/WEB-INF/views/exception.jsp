<%@ page contentType="text/html; charset=UTF-8" %>
<html>
<head><title>Sprout example error</title></head>
<body><h1>${code}</h1><p>${message}</p><p>guid: ${requestScope.guid}</p></body>
</html>
