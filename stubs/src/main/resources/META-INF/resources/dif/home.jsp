<%-- Stand-in for the host framework (stubs/): view of the home stage (registered stages, login form listing the users, logout). --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<h1>Home</h1>
<c:if test="${stage.user != null}">
	<p id="difCurrentUser">Logged in as <c:out value="${stage.user.name}"/> (<c:out value="${stage.user.ID}"/>). <a href="logout">Log out</a></p>
</c:if>
<form id="difLoginForm" action="login" method="post">
	<select name="user">
		<c:forEach var="user" items="${stage.users}">
			<option value="<c:out value='${user.ID}'/>"><c:out value="${user.name}"/> (<c:out value="${user.ID}"/>)</option>
		</c:forEach>
	</select>
	<button type="submit">Log in</button>
</form>
<h2>Pages</h2>
<ul id="difStages">
	<c:forEach var="s" items="${stage.stages}">
		<li><a href="page?stage=<c:out value='${s.ID}'/>"><c:out value="${s.name}"/></a> (<c:out value="${s.ID}"/>)</li>
	</c:forEach>
</ul>
