// Stand-in for the host framework (stubs/): what the RGPD entities share, their id and their attribute paths.
package pt.bratevex.dif.dem.managers.impl.model.data;

import pt.bratevex.utils.common.BeanUtils;
import pt.bratevex.utils.common.IBeanAttributes;
import pt.bratevex.utils.common.StringUtils;

/**
 * An RGPD entity: a generated id, and its attributes read by dotted paths (e.g. "dataConsentUser.userId").
 */
public abstract class RGPDEntity implements IBeanAttributes {

	private Long id;

	@Override
	public String getAttributeAsString(String attributePath) {
		return StringUtils.toStringOrNull(BeanUtils.getAttribute(this, attributePath));
	}

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}
}
