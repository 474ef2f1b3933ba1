package tiny.lib.phone.mms.dom;

import org.w3c.dom.Attr;
import org.w3c.dom.DOMException;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.TypeInfo;

/** An attribute of the SMIL document: a name and a value. */
public class AttrImpl extends NodeImpl implements Attr {

	private final String mName;
	private String mValue;

	protected AttrImpl(DocumentImpl owner, String name) {
		super(owner);
		mName = name;
	}

	public String getName() {
		return mName;
	}

	public Element getOwnerElement() {
		return null;
	}

	public boolean getSpecified() {
		return mValue != null;
	}

	public String getValue() {
		return mValue;
	}

	public void setValue(String value) throws DOMException {
		mValue = value;
	}

	public TypeInfo getSchemaTypeInfo() {
		return null;
	}

	public boolean isId() {
		return false;
	}

	@Override
	public String getNodeName() {
		return mName;
	}

	@Override
	public short getNodeType() {
		return Node.ATTRIBUTE_NODE;
	}

	@Override
	public String getNodeValue() {
		return mValue;
	}

	@Override
	public void setNodeValue(String nodeValue) {
		mValue = nodeValue;
	}

	@Override
	public String getTextContent() {
		return mValue;
	}
}
