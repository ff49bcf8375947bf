/*
 * Models one request or response message in memory and converts it to and from XML. Header values
 * live in a map keyed by attribute name, four of them parsed as integers, beside top-level fields,
 * tables holding criteria and numbered records, and an optional response. The XMLParser
 * constructor fills these from the root element's attributes and direct children, and toXml writes
 * them back in the same shape, leaving absent values out. Lookup helpers find fields and tables by
 * name or alias, getValueByAddress resolves address strings, and copy merges this message into
 * another.
 */
package com.torravio.dto.management;

import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

import com.torravio.common.helper.XMLParser;
import com.torravio.dto.GeneralResponse;

/** A request/response message; its XML form is written by toXml() and read by Detail(XMLParser). */
public class Detail {

    /**
     * Only these header names are read from or written to XML; any other key in the header map
     * stays in memory only.
     */
    private static final List<String> HEADER = Arrays.asList("subsystem", "transaction", "version", "type",
            "messageid", "user", "company", "role", "language", "channel", "terminal", "sessionid", "area",
            "originoffice", "originbranch", "executedby");
    /**
     * These header values become Integer when read, which the integer getters rely on; a
     * non-numeric attribute throws NumberFormatException while parsing.
     */
    private static final List<String> INTEGERS = Arrays.asList("company", "role", "originoffice", "originbranch");

    private final HashMap<String, Object> header = new HashMap<String, Object>();
    private final List<Field> fields = new ArrayList<Field>();
    private final List<Table> tables = new ArrayList<Table>();
    /**
     * Null unless a response element was read or setResponse was called; toXml writes it only when
     * set.
     */
    private GeneralResponse response;

    public Detail() {
    }

    public Detail(XMLParser parser) {
        Element root = parser.getRoot();
        for (String attribute : HEADER) {
            String text = attribute(root, attribute);
            // A missing attribute is stored as a null entry, and toXml skips null values, so
            // absent headers stay absent after a round trip.
            header.put(attribute, INTEGERS.contains(attribute) ? toInteger(text, null) : text);
        }
        for (Element fieldElement : childElements(root, "field")) {
            fields.add(readField(fieldElement));
        }
        for (Element tableElement : childElements(root, "table")) {
            Table table = new Table(attribute(tableElement, "name"), attribute(tableElement, "alias"));
            table.setPageNumber(toInteger(attribute(tableElement, "page"), 1));
            table.setRequestedRecords(toInteger(attribute(tableElement, "records"), 10));
            table.setHasMorePages(attribute(tableElement, "hasmorepages"));
            for (Element criterionElement : childElements(tableElement, "criterion")) {
                // The criterion value is the element's text, null when empty, so an empty
                // criterion reads back as no value.
                table.getCriteria().add(new Criterion(attribute(criterionElement, "name"), textOf(criterionElement)));
            }
            for (Element recordElement : childElements(tableElement, "record")) {
                Record record = new Record();
                // The number attribute is optional here; toXml fills it with the list position
                // when null, so a record read back after writing has a number.
                record.setNumber(toInteger(attribute(recordElement, "number"), null));
                for (Element fieldElement : childElements(recordElement, "field")) {
                    record.addField(readField(fieldElement));
                }
                table.getRecords().add(record);
            }
            tables.add(table);
        }
        // When several response elements exist, each overwrites the previous one and the last
        // wins.
        for (Element responseElement : childElements(root, "response")) {
            response = new GeneralResponse(attribute(responseElement, "code"),
                    attribute(responseElement, "usermessage"));
            response.setTechnicalMessage(attribute(responseElement, "technicalmessage"));
            response.setStackTrace(attribute(responseElement, "stacktrace"));
        }
    }

    public String toXml() throws Exception {
        Document document = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element root = document.createElement("detail");
        document.appendChild(root);
        for (String attribute : HEADER) {
            setAttribute(root, attribute, header.get(attribute));
        }
        for (Field field : fields) {
            writeField(root, field);
        }
        for (Table table : tables) {
            Element tableElement = appendChild(root, "table", null);
            setAttribute(tableElement, "name", table.getName());
            setAttribute(tableElement, "alias", table.getAlias());
            setAttribute(tableElement, "page", table.getPageNumber());
            setAttribute(tableElement, "records", table.getRequestedRecords());
            setAttribute(tableElement, "hasmorepages", table.getHasMorePages());
            for (Criterion criterion : table.getCriteria()) {
                Element criterionElement = appendChild(tableElement, "criterion", criterion.getValue());
                setAttribute(criterionElement, "name", criterion.getName());
            }
            List<Record> records = table.getRecords();
            for (int position = 0; position < records.size(); position++) {
                Record record = records.get(position);
                Element recordElement = appendChild(tableElement, "record", null);
                // Records without a number are written with their zero-based position; for
                // example, the third record gets number 2.
                setAttribute(recordElement, "number", record.getNumber() != null ? record.getNumber() : position);
                for (Field field : record.getFields()) {
                    writeField(recordElement, field);
                }
            }
        }
        if (response != null) {
            Element responseElement = appendChild(root, "response", null);
            setAttribute(responseElement, "code", response.getCode());
            setAttribute(responseElement, "usermessage", response.getUserMessage());
            setAttribute(responseElement, "technicalmessage", response.getTechnicalMessage());
            setAttribute(responseElement, "stacktrace", response.getStackTrace());
        }
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        // The output starts directly with the detail element, with no XML declaration.
        transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter writer = new StringWriter();
        transformer.transform(new DOMSource(document), new StreamResult(writer));
        return writer.toString();
    }

    /**
     * A field keeps its value in the element text and its previous value in the oldvalue
     * attribute; writeField mirrors this layout, except that an empty value is read back as null.
     */
    private static Field readField(Element fieldElement) {
        Field field = new Field(attribute(fieldElement, "name"), textOf(fieldElement));
        field.setOldValue(attribute(fieldElement, "oldvalue"));
        return field;
    }

    private static void writeField(Element parent, Field field) {
        Element fieldElement = appendChild(parent, "field", field.getValue());
        setAttribute(fieldElement, "name", field.getName());
        setAttribute(fieldElement, "oldvalue", field.getOldValue());
    }

    private static Element appendChild(Element parent, String tag, Object text) {
        Element element = parent.getOwnerDocument().createElement(tag);
        if (text != null) {
            element.setTextContent(text.toString());
        }
        parent.appendChild(element);
        return element;
    }

    /**
     * A null value produces no attribute at all, so attribute() returns null for it instead of an
     * empty string.
     */
    private static void setAttribute(Element element, String name, Object value) {
        if (value != null) {
            element.setAttribute(name, value.toString());
        }
    }

    private static String attribute(Element element, String name) {
        // DOM getAttribute returns an empty string for a missing attribute, so hasAttribute is
        // needed to tell missing from empty.
        return element.hasAttribute(name) ? element.getAttribute(name) : null;
    }

    private static String textOf(Element element) {
        String text = element.getTextContent();
        return text == null || text.isEmpty() ? null : text;
    }

    private static Integer toInteger(String text, Integer defaultValue) {
        // Blank text gives the default; other text must be a whole integer after trimming, so 12.0
        // throws NumberFormatException.
        return text == null || text.trim().isEmpty() ? defaultValue : Integer.valueOf(text.trim());
    }

    private static List<Element> childElements(Element parent, String tag) {
        List<Element> elements = new ArrayList<Element>();
        // Only direct children are collected, in document order, so a field inside a table record
        // is never picked up as a top-level field.
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node instanceof Element && tag.equals(node.getNodeName())) {
                elements.add((Element) node);
            }
        }
        return elements;
    }

    static Field find(List<Field> fieldList, String name) {
        for (Field field : fieldList) {
            // Linear search returning the first match; Objects.equals lets a null name match a
            // field whose name is null.
            if (Objects.equals(field.getName(), name)) {
                return field;
            }
        }
        return null;
    }

    /**
     * Ensures a field of that name exists, adding a valueless one at the end of the list when
     * missing; the returned field is the live list element, so setting its value changes the
     * detail.
     */
    static Field findCreate(List<Field> fieldList, String name) {
        Field field = find(fieldList, name);
        if (field == null) {
            field = new Field(name, null);
            fieldList.add(field);
        }
        return field;
    }

    public Field findFieldByName(String name) {
        return find(fields, name);
    }

    public Field findFieldByNameCreate(String name) {
        return findCreate(fields, name);
    }

    /**
     * Returns the live list, not a copy, so additions through it become part of the message and of
     * the toXml output.
     */
    public List<Field> getFields() {
        return fields;
    }

    public List<Table> getTables() {
        return tables;
    }

    public Table findTableByName(String name) {
        for (Table table : tables) {
            if (Objects.equals(table.getName(), name)) {
                return table;
            }
        }
        return null;
    }

    public Table findTableByAlias(String alias) {
        for (Table table : tables) {
            if (Objects.equals(table.getAlias(), alias)) {
                return table;
            }
        }
        return null;
    }

    /** fNAME / tALIAS.n.NAME give the Field, with ".value" its value; other text: the value of that detail field. */
    public Object getValueByAddress(String address) {
        // A trailing .value asks for the field's value instead of the Field object; 6 is the
        // length of that suffix.
        boolean wantsValue = address.endsWith(".value");
        String path = wantsValue ? address.substring(0, address.length() - 6) : address;
        // The -1 limit keeps empty trailing parts, so tA.1. splits into three parts with an empty
        // field name.
        String[] parts = path.split("\\.", -1);
        Field field;
        // Any single-part path longer than one character that starts with f is taken as the f
        // prefix, so a plain field name such as flag is looked up as lag.
        if (path.length() > 1 && path.charAt(0) == 'f' && parts.length == 1) {
            field = findFieldByName(path.substring(1));
        } else if (path.length() > 1 && path.charAt(0) == 't' && parts.length == 3 && parts[1].matches("\\d+")) {
            Table table = findTableByAlias(parts[0].substring(1));
            Record record = table == null ? null : table.findRecordByNumber(Integer.valueOf(parts[1]));
            field = record == null ? null : record.findFieldByName(parts[2]);
        } else {
            // Other addresses, including one whose record part is not all digits, are looked up
            // whole, .value suffix included, and yield the value rather than the Field.
            field = findFieldByName(address);
            return field == null ? null : field.getValue();
        }
        if (field == null) {
            return null;
        }
        return wantsValue ? field.getValue() : field;
    }

    /** Copies the header, fields and tables of this detail into target. */
    public void copy(Detail target) {
        // Header entries are merged into the target, overwriting keys that both have.
        target.header.putAll(header);
        for (Field field : fields) {
            // Fields merge by name: existing target fields take this detail's value and old value,
            // and missing ones are added.
            Field targetField = target.findFieldByNameCreate(field.getName());
            targetField.setValue(field.getValue());
            targetField.setOldValue(field.getOldValue());
        }
        for (Table table : tables) {
            // Tables are appended as copies, not merged, so copying twice into one target leaves
            // duplicate tables.
            target.tables.add(table.copy());
        }
    }

    private String headerText(String key) {
        return (String) header.get(key);
    }

    public String getSubsystem() {
        return headerText("subsystem");
    }

    public void setSubsystem(String subsystem) {
        header.put("subsystem", subsystem);
    }

    public String getTransaction() {
        return headerText("transaction");
    }

    public void setTransaction(String transaction) {
        header.put("transaction", transaction);
    }

    public String getVersion() {
        return headerText("version");
    }

    public void setVersion(String version) {
        header.put("version", version);
    }

    public String getType() {
        return headerText("type");
    }

    public void setType(String type) {
        header.put("type", type);
    }

    public String getMessageid() {
        return headerText("messageid");
    }

    public void setMessageid(String messageid) {
        header.put("messageid", messageid);
    }

    public String getUser() {
        return headerText("user");
    }

    public Integer getCompany() {
        // The cast holds because company is parsed as an Integer when read from XML; there is no
        // setter for it.
        return (Integer) header.get("company");
    }

    public Object getRole() {
        return header.get("role");
    }

    public String getLanguage() {
        return headerText("language");
    }

    public String getChannel() {
        return headerText("channel");
    }

    public String getTerminal() {
        return headerText("terminal");
    }

    public String getSessionid() {
        return headerText("sessionid");
    }

    public String getArea() {
        return headerText("area");
    }

    public Integer getOriginOffice() {
        return (Integer) header.get("originoffice");
    }

    public Integer getOriginBranch() {
        return (Integer) header.get("originbranch");
    }

    public String getExecutedBy() {
        return headerText("executedby");
    }

    public void setExecutedBy(String executedBy) {
        header.put("executedby", executedBy);
    }

    public GeneralResponse getResponse() {
        return response;
    }

    public void setResponse(GeneralResponse response) {
        this.response = response;
    }
}
