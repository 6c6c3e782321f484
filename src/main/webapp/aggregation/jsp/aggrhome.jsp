<%@ page contentType="text/html; charset=UTF-8" %>
<!DOCTYPE html>
<html>
<head><title>Aggregation</title></head>
<body><h1>Aggregation</h1></body>
</html>
