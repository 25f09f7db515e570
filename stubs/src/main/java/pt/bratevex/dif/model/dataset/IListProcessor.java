// Stand-in for the host framework (stubs/): receives the rows of a query page by page.
package pt.bratevex.dif.model.dataset;

import java.util.List;

/**
 * Receives the rows of a query ({@link Query#processList}) page by page.
 *
 * @param <T> the bean type
 */
public interface IListProcessor<T> {

	/** Rows per page; null or below 1 for one page. */
	Integer getFetchPageSize();

	/** Whether rows are given as Object[] instead of beans (only beans are supported). */
	boolean needsToConvertBeansToObjectArray();

	/** Called with each page. */
	void processAllRecords(List<?> records) throws Exception;

	/** Processes one row (called by the processor itself). */
	void processRecord(Object record) throws Exception;
}
