<%-- View of the manageconsents stage: the consents grid, whose REST actions create, update and delete a consent. --%>
<%@ page contentType="text/html; charset=UTF-8" pageEncoding="UTF-8" trimDirectiveWhitespaces="true" %>
<%@ taglib prefix="c" uri="http://java.sun.com/jsp/jstl/core" %>
<h1><c:out value="${messages.title}"/></h1>
<table id="consents" class="difgrid" data-stage="manageconsents" data-event="consents" data-columns="id,descCalc,isEnabled,isMandatory,isProtected,actions">
	<thead><tr><th>#</th><th><c:out value="${messages.description}"/></th><th><c:out value="${messages.enabled}"/></th>
		<th><c:out value="${messages.mandatory}"/></th><th><c:out value="${messages.protectedConsent}"/></th><th></th></tr></thead>
	<tbody></tbody>
</table>

<p><c:out value="${messages.clickRow}"/></p>
<form id="consentForm" onreset="this.elements['id'].value = ''">
	<input type="hidden" name="id">
	<label><c:out value="${messages.consentTitle}"/> <input name="title" size="60"></label><br>
	<label><c:out value="${messages.businessID}"/> <input name="businessId"></label><br>
	<label><c:out value="${messages.consentDescription}"/><br><textarea name="description" rows="4" cols="70"></textarea></label><br>
	<label><input type="checkbox" name="isEnabled"> <c:out value="${messages.enabled}"/></label>
	<label><input type="checkbox" name="isMandatory"> <c:out value="${messages.mandatory}"/></label><br>
	<button type="button" onclick="rgpdSaveConsent()"><c:out value="${messages.save}"/></button>
	<button type="button" onclick="rgpdDeleteConsent()"><c:out value="${messages.delete}"/></button>
	<button type="button" onclick="rgpdEditConsent()"><c:out value="${messages.edit}"/></button>
	<button type="reset"><c:out value="${messages.newConsent}"/></button>
</form>

<script>
	var rgpdConsentFields = ['id', 'title', 'businessId', 'description'], rgpdConsentFlags = ['isEnabled', 'isMandatory'];

	/** Fills the form with the clicked consent (a click on a link of the row does its own action) **/
	document.getElementById('consents').addEventListener('click', function (e) {
		var row = e.target.closest('tbody tr');
		if (!row || e.target.closest('a')) return;
		var record = DIF.gridRow('consents', row.dataset.id), form = document.getElementById('consentForm');
		rgpdConsentFields.forEach(function (name) { form.elements[name].value = record[name] == null ? '' : record[name]; });
		rgpdConsentFlags.forEach(function (name) { form.elements[name].checked = record[name] === true; });
	});

	/** Creates (POST, empty id) or updates (PUT) the consent of the form **/
	function rgpdSaveConsent() {
		var form = document.getElementById('consentForm'), record = {};
		rgpdConsentFields.forEach(function (name) { record[name] = form.elements[name].value; });
		rgpdConsentFlags.forEach(function (name) { record[name] = form.elements[name].checked; });
		DIF.gridAction('consents', record.id ? 'PUT' : 'POST', record, function (answer) {
			if (answer && answer.success) form.reset();
		});
	}

	function rgpdDeleteConsent() {
		var form = document.getElementById('consentForm'), id = form.elements['id'].value;
		if (id && confirm('<c:out value="${messages.confirmDelete}"/>'))
			DIF.gridAction('consents', 'DELETE', {id: id}, function (answer) {
				if (answer && answer.success) form.reset();
			});
	}

	function rgpdEditConsent() {
		var id = document.getElementById('consentForm').elements['id'].value;
		if (id) location.href = 'page?stage=editconsent&id=' + encodeURIComponent(id);
	}
</script>
