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

    private static final List<String> HEADER = Arrays.asList("subsystem", "transaction", "version", "type",
            "messageid", "user", "company", "role", "language", "channel", "terminal", "sessionid", "area",
            "originoffice", "originbranch", "executedby");
    private static final List<String> INTEGERS = Arrays.asList("company", "role", "originoffice", "originbranch");

    private final HashMap<String, Object> header = new HashMap<String, Object>();
    private final List<Field> fields = new ArrayList<Field>();
    private final List<Table> tables = new ArrayList<Table>();
    private GeneralResponse response;

    public Detail() {
    }

    public Detail(XMLParser parser) {
        Element e = parser.getRoot();
        for (String a : HEADER) {
            String v = att(e, a);
            header.put(a, INTEGERS.contains(a) ? num(v, null) : v);
        }
        for (Element x : children(e, "field")) fields.add(readField(x));
        for (Element x : children(e, "table")) {
            Table t = new Table(att(x, "name"), att(x, "alias"));
            t.pageNumber = num(att(x, "page"), 1);
            t.requestedRecords = num(att(x, "records"), 10);
            t.hasMorePages = att(x, "hasmorepages");
            for (Element c : children(x, "criterion")) t.criteria.add(new Criterion(att(c, "name"), text(c)));
            for (Element r : children(x, "record")) {
                Record rec = new Record();
                rec.number = num(att(r, "number"), null);
                for (Element f : children(r, "field")) rec.fields.add(readField(f));
                t.records.add(rec);
            }
            tables.add(t);
        }
        for (Element r : children(e, "response")) {
            response = new GeneralResponse(att(r, "code"), att(r, "usermessage"));
            response.setTechnicalMessage(att(r, "technicalmessage"));
            response.setStackTrace(att(r, "stacktrace"));
        }
    }

    public String toXml() throws Exception {
        Document d = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
        Element e = d.createElement("detail");
        d.appendChild(e);
        for (String a : HEADER) set(e, a, header.get(a));
        for (Field f : fields) writeField(e, f);
        for (Table t : tables) {
            Element x = child(e, "table", null);
            set(x, "name", t.name);
            set(x, "alias", t.alias);
            set(x, "page", t.pageNumber);
            set(x, "records", t.requestedRecords);
            set(x, "hasmorepages", t.hasMorePages);
            for (Criterion c : t.criteria) set(child(x, "criterion", c.value), "name", c.name);
            for (int i = 0; i < t.records.size(); i++) {
                Record r = t.records.get(i);
                Element rx = child(x, "record", null);
                set(rx, "number", r.number != null ? r.number : i);
                for (Field f : r.fields) writeField(rx, f);
            }
        }
        if (response != null) {
            Element r = child(e, "response", null);
            set(r, "code", response.getCode());
            set(r, "usermessage", response.getUserMessage());
            set(r, "technicalmessage", response.getTechnicalMessage());
            set(r, "stacktrace", response.getStackTrace());
        }
        Transformer tr = TransformerFactory.newInstance().newTransformer();
        tr.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
        StringWriter w = new StringWriter();
        tr.transform(new DOMSource(d), new StreamResult(w));
        return w.toString();
    }

    private static Field readField(Element x) {
        Field f = new Field(att(x, "name"), text(x));
        f.oldValue = att(x, "oldvalue");
        return f;
    }

    private static void writeField(Element parent, Field f) {
        Element x = child(parent, "field", f.value);
        set(x, "name", f.name);
        set(x, "oldvalue", f.oldValue);
    }

    private static Element child(Element parent, String tag, Object text) {
        Element x = parent.getOwnerDocument().createElement(tag);
        if (text != null) x.setTextContent(text.toString());
        parent.appendChild(x);
        return x;
    }

    private static void set(Element e, String name, Object value) {
        if (value != null) e.setAttribute(name, value.toString());
    }

    private static String att(Element e, String name) {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    private static String text(Element e) {
        String s = e.getTextContent();
        return s == null || s.isEmpty() ? null : s;
    }

    private static Integer num(String s, Integer def) {
        return s == null || s.trim().isEmpty() ? def : Integer.valueOf(s.trim());
    }

    private static List<Element> children(Element e, String tag) {
        List<Element> l = new ArrayList<Element>();
        for (Node n = e.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element && tag.equals(n.getNodeName())) l.add((Element) n);
        return l;
    }

    static Field find(List<Field> list, String name) {
        for (Field f : list)
            if (Objects.equals(f.name, name)) return f;
        return null;
    }

    static Field findCreate(List<Field> list, String name) {
        Field f = find(list, name);
        if (f == null) list.add(f = new Field(name, null));
        return f;
    }

    public Field findFieldByName(String name) { return find(fields, name); }
    public Field findFieldByNameCreate(String name) { return findCreate(fields, name); }
    public List<Field> getFields() { return fields; }
    public List<Table> getTables() { return tables; }

    public Table findTableByName(String name) {
        for (Table t : tables)
            if (Objects.equals(t.name, name)) return t;
        return null;
    }

    public Table findTableByAlias(String alias) {
        for (Table t : tables)
            if (Objects.equals(t.alias, alias)) return t;
        return null;
    }

    /** fNAME / tALIAS.n.NAME give the Field, with ".value" its value; other text: the value of that detail field. */
    public Object getValueByAddress(String address) {
        boolean value = address.endsWith(".value");
        String a = value ? address.substring(0, address.length() - 6) : address;
        String[] p = a.split("\\.", -1);
        Field f;
        if (a.length() > 1 && a.charAt(0) == 'f' && p.length == 1) {
            f = findFieldByName(a.substring(1));
        } else if (a.length() > 1 && a.charAt(0) == 't' && p.length == 3 && p[1].matches("\\d+")) {
            Table t = findTableByAlias(p[0].substring(1));
            Record r = t == null ? null : t.findRecordByNumber(Integer.valueOf(p[1]));
            f = r == null ? null : r.findFieldByName(p[2]);
        } else {
            f = findFieldByName(address);
            return f == null ? null : f.getValue();
        }
        return f == null ? null : value ? f.getValue() : f;
    }

    /** Copies the header, fields and tables of this detail into target. */
    public void copy(Detail target) {
        target.header.putAll(header);
        for (Field f : fields) {
            Field t = target.findFieldByNameCreate(f.name);
            t.value = f.value;
            t.oldValue = f.oldValue;
        }
        for (Table t : tables) target.tables.add(t.copy());
    }

    private String str(String key) { return (String) header.get(key); }

    public String getSubsystem() { return str("subsystem"); }
    public void setSubsystem(String v) { header.put("subsystem", v); }
    public String getTransaction() { return str("transaction"); }
    public void setTransaction(String v) { header.put("transaction", v); }
    public String getVersion() { return str("version"); }
    public void setVersion(String v) { header.put("version", v); }
    public String getType() { return str("type"); }
    public void setType(String v) { header.put("type", v); }
    public String getMessageid() { return str("messageid"); }
    public void setMessageid(String v) { header.put("messageid", v); }
    public String getUser() { return str("user"); }
    public Integer getCompany() { return (Integer) header.get("company"); }
    public Object getRole() { return header.get("role"); }
    public String getLanguage() { return str("language"); }
    public String getChannel() { return str("channel"); }
    public String getTerminal() { return str("terminal"); }
    public String getSessionid() { return str("sessionid"); }
    public String getArea() { return str("area"); }
    public Integer getOriginOffice() { return (Integer) header.get("originoffice"); }
    public Integer getOriginBranch() { return (Integer) header.get("originbranch"); }
    public String getExecutedBy() { return str("executedby"); }
    public void setExecutedBy(String v) { header.put("executedby", v); }
    public GeneralResponse getResponse() { return response; }
    public void setResponse(GeneralResponse response) { this.response = response; }
}
