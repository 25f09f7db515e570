// Stand-in for the host framework (stubs/): a document of the repository (also the value of an uploaded file parameter).
package pt.bratevex.dif.utils.extensions.document;

import java.util.Date;

/**
 * A document: its content and metadata. The id is null until the repository stores it.
 */
public class DocumentRepositoryEntry {

	private Long		id;
	private String	creatorID;
	private Date		creationDate;
	private String	fileName;
	private String	name;
	private String	mimeType;
	private byte[]	bytes;
	private boolean	deleteRequested;

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getCreatorID() {
		return creatorID;
	}

	public void setCreatorID(String creatorID) {
		this.creatorID = creatorID;
	}

	public Date getCreationDate() {
		return creationDate;
	}

	public void setCreationDate(Date creationDate) {
		this.creationDate = creationDate;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getMimeType() {
		return mimeType;
	}

	public void setMimeType(String mimeType) {
		this.mimeType = mimeType;
	}

	public byte[] getBytes() {
		return bytes;
	}

	public void setBytes(byte[] bytes) {
		this.bytes = bytes;
	}

	/** True when the user asked, in a form, to remove the document. */
	public boolean isDeleteRequested() {
		return deleteRequested;
	}

	public void setDeleteRequested(boolean deleteRequested) {
		this.deleteRequested = deleteRequested;
	}
}
