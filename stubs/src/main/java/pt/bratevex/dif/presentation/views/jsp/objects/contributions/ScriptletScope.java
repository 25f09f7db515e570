// Stand-in for the host framework (stubs/): when a JavaScript contribution runs.
package pt.bratevex.dif.presentation.views.jsp.objects.contributions;

/**
 * Scope of a JavaScript contribution. Contributions are written at the end of the page (or run by the host script after
 * an AJAX answer), so ON_LOAD code sees the whole document.
 */
public enum ScriptletScope {
	ON_LOAD
}
