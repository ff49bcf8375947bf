/*
 * Builds the HTML body of a BPM notification mail by reading a template file and replacing {0}
 * with the database timestamp, {1} with a header table plus earlier comments, and {2} with a table
 * of data rows. getMailData is the entry point and must run first, because it sets the detail and
 * config fields that the data helpers read. Data rows come either from the "NotificationOrders"
 * configuration keyed by className or, when MAIL_INTO_DETAIL is "1", from a comma list passed in
 * className and resolved against the request origin. Rule 334 is run once per instance to choose
 * one field that is rendered as a JavaScript link opening an authorization transaction with BPM
 * values filled in; its result is cached in instance fields across calls.
 */
package com.torravio.bpm.query.mail;

import com.torravio.common.ApplicationDates;
import com.torravio.common.FileHelper;
import com.torravio.common.Helper;
import com.torravio.common.RequestData;
import com.torravio.common.exception.TorravioException;
import com.torravio.common.logger.TorravioLogger;
import com.torravio.common.properties.PropertiesHandler;
import com.torravio.dto.management.Detail;
import com.torravio.dto.management.Field;
import com.torravio.dto.management.Record;
import com.torravio.dto.management.Table;
import com.torravio.hb.persistence.gene.Tarea;
import com.torravio.hb.persistence.gene.TareaKey;
import com.torravio.hb.persistence.loc.Tbranch;
import com.torravio.hb.persistence.loc.TbranchKey;
import com.torravio.hb.persistence.loc.Toffice;
import com.torravio.hb.persistence.loc.TofficeKey;
import com.torravio.hb.persistence.person.Tperson;
import com.torravio.hb.persistence.person.TpersonKey;
import com.torravio.hb.persistence.safe.Tuser;
import com.torravio.hb.persistence.safe.TuserKey;
import com.torravio.hb.persistence.trans.Transaction;
import com.torravio.hb.persistence.trans.TransactionKey;
import com.torravio.rules.helper.RuleHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.regex.Matcher;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AbstractMailTemplate {

    private static final Logger log = LoggerFactory.getLogger(AbstractMailTemplate.class);

    /**
     * Set by getMailData; getData, getValue, obtainFormatValue and getFieldValue all read fields
     * from it.
     */
    protected Detail detail;

    /**
     * Loaded in getMailData; getData reads the className + ".DATA" entry from it.
     */
    private Configuration config;

    /**
     * Set to true after the first attempt to run rule 334, whether it succeeded or not, so the
     * rule runs at most once per instance; nothing resets it.
     */
    private boolean isAlreadyLink = false;

    /**
     * Name of the field that rule 334 marks as the link; it is empty when the rule is missing or
     * fails, and since tokenizer pieces are never empty, an empty value matches no field.
     */
    private String fieldLink = "";

    /**
     * Output of rule 334; getValue also requires it to be non-empty before building a link, and it
     * keeps its earlier value when the rule throws.
     */
    private Map<String, Object> results = new HashMap<String, Object>();

    public String getMailData(Detail pDetail,
                              String user,
                              String legalName,
                              String email,
                              String subsystem,
                              String transaction,
                              String version,
                              String className) throws Exception {
        detail = pDetail;
        config = PropertiesHandler.getConfig("NotificationOrders");
        // Only the exact value "1" switches to detail mode; null or any other value takes the
        // subject and data rows from configuration.
        String mailIntoDetail = pDetail.findFieldByNameCreate("MAIL_INTO_DETAIL").getStringValue();
        // The header and comments block is shown unless className + ".HEADER" is configured as
        // false.
        boolean mostrarCabecera = config.getBoolean(className + "." + "HEADER", true);
        boolean isMailIntoDetail = mailIntoDetail != null && mailIntoDetail.compareTo("1") == 0;
        String subject = isMailIntoDetail ? pDetail.findFieldByNameCreate("_SUBJECT").getStringValue()
                : getNotificationOrder(className);
        String data = readTemplate();
        String comments = (String) pDetail.findFieldByNameCreate("OBSBPM").getValue();
        // Null when the detail has no area, in which case the header gets a " | " row whose two
        // tokens are blanks.
        String area = getAreaDescription(pDetail.getLanguage(), pDetail.getCompany(), pDetail.getArea());
        // Each entry is "label|value" and is split at the first "|" by setDataInHTMLTable; values
        // are HTML-escaped here, labels are fixed text.
        String header = setDataInHTMLTable("Asunto|" + StringEscapeUtils.escapeHtml(subject),
                "Usuario|" + StringEscapeUtils.escapeHtml(user), "Nombre Usuario|" + StringEscapeUtils.escapeHtml(legalName),
                "E-mail|" + StringEscapeUtils.escapeHtml(email),
                "Sucursal|" + StringEscapeUtils.escapeHtml(getBranchDescription(pDetail.getOriginBranch(), pDetail.getCompany())),
                "Oficina|" + StringEscapeUtils.escapeHtml(getOfficeDescription(pDetail.getOriginOffice(), pDetail.getCompany())),
                (area != null) ? "Area|" + StringEscapeUtils.escapeHtml(area) : " | ",
                "Transaccion|" + StringEscapeUtils.escapeHtml(
                        getTransactionDescription(pDetail.getLanguage(), subsystem, transaction, version))) + "\n"
                + setCommentsInHTMLTable(comments);
        // The pattern yields day name, day, month, year, time and zone offset in the default
        // locale.
        SimpleDateFormat sdf = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z");
        data = data.replaceAll("\\{0\\}", sdf.format(ApplicationDates.getDBTimestamp()));
        // quoteReplacement is needed because the HTML may contain "$" or "\", which replaceAll
        // would otherwise treat as group references or escapes.
        data = data.replaceAll("\\{1\\}", Matcher.quoteReplacement(mostrarCabecera ? header : ""));
        // If building the data table fails, the error is logged as a warning and the {2}
        // placeholder stays in the returned text.
        try {
            data = data.replaceAll("\\{2\\}", Matcher.quoteReplacement(getData(className, isMailIntoDetail)));
        } catch (Exception e) {
            TorravioLogger.getLogger().warn(e, e);
        }
        return data;
    }

    /**
     * Looks up the user record valid at the default expiry timestamp and throws BPM-02 when none
     * exists.
     */
    private Integer getPerson(String user) throws Exception {
        TuserKey userKey = new TuserKey(user, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tuser tuser = Helper.getSession().get(Tuser.class, userKey);
        if (tuser == null) {
            throw new TorravioException("BPM-02", "USUARIO {0} NO EXISTE", new Object[] {user});
        }
        return tuser.getCpersona();
    }

    /**
     * Returns "user(legal name)", or the bare user when no person row exists; an exception from
     * getPerson propagates to the caller.
     */
    private String getLegalName(String user) throws Exception {
        TpersonKey key = new TpersonKey(getPerson(user), ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tperson person = Helper.getSession().get(Tperson.class, key);
        if (person == null)
            return user;
        return user + "(" + person.getNombrelegal() + ")";
    }

    private String readTemplate() throws Exception {
        return FileHelper.readFile(PropertiesHandler.getConfig("fitbpm").getString("torravio.bpm.mailTemplate.path"));
    }

    /**
     * Builds the rows for {2}. In configuration mode, a DATA value without "|" is taken as a
     * single field name whose raw value is returned without a table; otherwise the list gets a
     * HISTORIAL row added unless present. In detail mode className itself is the comma list of
     * "label|fieldKey" entries.
     */
    private String getData(String className, boolean isMailIntoDetail) throws Exception {
        String mensaje = "";
        List<String> data;
        if (!isMailIntoDetail) {
            mensaje = config.getString(className + "." + "DATA");
            if (mensaje.indexOf('|') < 0)
                return detail.findFieldByNameCreate(mensaje).getStringValue();
            data = new PropertiesHandler("NotificationOrders").getList(className + "." + "DATA");
            if (data == null) {
                throw new TorravioException("BPM-13", "SIN DATA PARA EL ENVIO DE MAIL {0}",
                        new Object[] {getNotificationOrder(className)});
            }
            if (!data.contains("HISTORIAL|_AUTH_HISTORY"))
                data.add("HISTORIAL|_AUTH_HISTORY");
        } else {
            data = Arrays.asList(className.split(","));
        }
        List<String> values = new ArrayList<String>();
        // For example "Cliente|NOMBRE@APELLIDO" becomes a row labelled Cliente holding both values
        // joined; an entry without a second token throws, is logged and is skipped.
        for (String s : data) {
            try {
                StringTokenizer token = new StringTokenizer(s, "|");
                values.add(token.nextToken().trim() + "|" + getValue(token.nextToken().trim(), isMailIntoDetail));
            } catch (Exception e) {
                TorravioLogger.getLogger().error("Problemas al leer los atributos del contenido del mensaje", e);
            }
        }
        return setDataInHTMLTable(values.toArray(new String[values.size()]));
    }

    /**
     * Splits the key on "@", resolves each piece and concatenates the results with no separator. A
     * piece that fails to resolve adds an empty string rather than aborting the row.
     */
    private String getValue(String valueKey, boolean isMailIntoDetail) throws Exception {
        StringTokenizer token = new StringTokenizer(valueKey, "@");
        String  values = "";
        while (token.hasMoreTokens()) {
            String field = token.nextToken();
            Object value;
            boolean isLink = false;
            try {
                if (isMailIntoDetail) {
                    // In detail mode a dotted name gets a "t" prefix and any other name an "f"
                    // prefix, so "NOMBRE" is looked up as "fNOMBRE.value" and "CLI.1.NOMBRE" as
                    // "tCLI.1.NOMBRE.value"; the raw name is tried if that gives null.
                    int index = field.indexOf(".");
                    String fieldname = (index >= 0) ? "t".concat(field) : "f".concat(field);
                    value = RequestData.getOrigin().getValueByAddress(fieldname + ".value");
                    if (value == null)
                        value = RequestData.getOrigin().getValueByAddress(field);
                } else {
                    value = detail.findFieldByNameCreate(field).getValue();
                }
                if (!isAlreadyLink) {
                    // Rule 334 tells which field is rendered as a link to the authorization form
                    try {
                        // Subsystem and transaction of the current request are the rule inputs;
                        // LINK, POSSUBSISTEMA, POSTRANSACCION and POSVALUES are read from its
                        // output.
                        HashMap<String, Object> parameters = new HashMap<String, Object>();

                        parameters.put("SUBSISTEMA", RequestData.getOrigin().getSubsystem());
                        parameters.put("TRANSACCION", RequestData.getOrigin().getTransaction());

                        results = RuleHelper.getInstance().executeRule(Integer.valueOf(334), parameters);
                        fieldLink = results.get("LINK") != null ? ((String) results.get("LINK")).trim() : "";
                    } catch (Exception e) {
                        fieldLink = "";
                        log.info("No existe definici\u00f3n regla 334-FLUJO_AUTORIZACION_TRANSACCION");
                    }
                    isAlreadyLink = true;
                }
                // The link markup is added unescaped because obtainFormatValue already escapes
                // each part it embeds.
                if (fieldLink.compareTo(field) == 0 && !results.isEmpty()) {
                    value = obtainFormatValue((String) results.get("POSSUBSISTEMA"), (String) results.get("POSTRANSACCION"),
                            (String) results.get("POSVALUES"), value);
                    isLink = true;
                }
            } catch (Exception e) {
                value = "";
                isLink = false;
            }
            value = value == null ? "" : value;
            values += isLink ? value : StringEscapeUtils.escapeHtml(String.valueOf(value));
        }
        return values;
    }

    /**
     * POSVALUES is a comma list of "widget|reference" pairs; each reference is read from the
     * request origin, so "cCLIENTE|CLIENTE" with CLIENTE set to 15 gives cCLIENTE:'15'. Fixed BPM
     * entries (rule number, notified user, sequence, instance name, observations) are then
     * appended and the whole object is passed in a javascript: href.
     */
    private String obtainFormatValue(String csubsistema, String ctransaccion, String values, Object value) {
        String fields = "";
        StringTokenizer stk = new StringTokenizer(values, ",");
        while (stk.hasMoreTokens()) {
            // A pair without "|" throws at the index below, which getValue catches and turns into
            // an empty value.
            String[] namevalue = stk.nextToken().split("\\|");
            String nameWidget = namevalue[0];
            String referenceWidget = namevalue[1];
            String valueDetail = RequestData.getOrigin().findFieldByNameCreate(referenceWidget).getStringValue();
            valueDetail = (valueDetail == null) ? "" : valueDetail;
            if (!fields.isEmpty())
                fields += ",";
            fields += nameWidget + ":'" + jsAttr(valueDetail) + "'";
        }
        fields += ",ejecutadopor:'A'";
        // A null integer value is written as the text "null" by String.valueOf.
        fields += ",NUMRULEBPM:'{0}'".replace("{0}", jsAttr(String.valueOf(detail
                .findFieldByNameCreate("APPLYRULE").getIntegerValue())));
        fields += ",USUARIOAUTHBPM:'{0}'".replace("{0}",
                jsAttr(detail.findFieldByNameCreate("_USER_NOTIFY").getStringValue()));
        fields += ",SECUENCIABPM:'{0}'".replace("{0}",
                jsAttr(detail.findFieldByNameCreate("SECUENCIABPM").getStringValue()));
        fields += ",NUMMSJBPM:'{0}'".replace("{0}",
                jsAttr(detail.findFieldByNameCreate("BPMInstanceName").getStringValue()));
        String obs = RequestData.getOrigin().findFieldByNameCreate("OBSBPM").getStringValue();
        obs = obs == null ? "" : obs;
        fields += ",OBSBPM:'{0}'".replace("{0}", jsAttr(obs));

        // The visible link text is the HTML-escaped field value; subsystem, transaction and fields
        // form the object literal passed by the href.
        return "<a href=\"javascript:parent.c.cargar({subsistema:'" + jsAttr(csubsistema) + "', transaccion:'"
                + jsAttr(ctransaccion) + "', campos:{" + fields + "}});\">"
                + StringEscapeUtils.escapeHtml("" + value) + "</a>";
    }

    /**
     * JavaScript escaping first keeps a quote from ending the '...' literal, then HTML escaping
     * keeps the result from ending the double-quoted href attribute; the browser removes the HTML
     * layer before running the script.
     */
    private static String jsAttr(String s) {
        return StringEscapeUtils.escapeHtml(StringEscapeUtils.escapeJavaScript(s));
    }

    /**
     * A dotted name must be "alias.recordNumber.field", such as "CLI.1.NOMBRE"; fewer parts or a
     * non-numeric record number throws. A blank table value falls back to a detail field with the
     * full name.
     */
    private String getFieldValue(String field) {
        String value = "";
        if (field.contains(".")) {
            String[] tokens = field.split("\\.");
            String tableAlias = tokens[0];
            Integer recordNumber = Integer.valueOf(tokens[1]);
            String fieldName = tokens[2];

            Table table = detail.findTableByAlias(tableAlias);
            if (table != null && table.getRecordCount() > 0) {
                Record record = table.findRecordByNumber(recordNumber);
                if (record != null) {
                    Field recordField = record.findFieldByName(fieldName);
                    if (recordField != null) {
                        if (recordField.getValue() != null && StringUtils.isNotBlank(recordField.getStringValue())) {
                            value = recordField.getStringValue();
                        }
                    }
                }
            }
        }

        if (StringUtils.isBlank(value))
            value = detail.findFieldByNameCreate(field).getStringValue();
        return value;
    }

    /**
     * Returns an empty string for null. Each "|" entry is read as groups of three "@" tokens, so
     * "Revision@U1@Listo" gives a row with Revision and U1's legal name followed by a COMENTARIOS
     * row with Listo.
     */
    public String setCommentsInHTMLTable(String comments) {
        if (comments != null) {
            String tableHeader = "<table width=\"95%\" cellpadding=\"0\" align=\"center\">";
            tableHeader += "<tr><td colspan=\"2\" style=\"font-weight:bold;\">Comentarios Anteriores</td></tr>";
            StringTokenizer st = new StringTokenizer(comments, "|");
            String tableData = "";
            // Each "|" entry holds title@user@comment groups
            while (st.hasMoreTokens()) {
                // A short group or a failed name lookup stops only the current entry; rows already
                // appended for it remain.
                try {
                    StringTokenizer st2 = new StringTokenizer(st.nextToken(), "@");
                    while (st2.hasMoreTokens()) {
                        tableData += "<tr><td class=\"border\" style=\"font-weight: bold\">"
                                + StringEscapeUtils.escapeHtml(st2.nextToken()) + "</td><td class=\"border\">"
                                + StringEscapeUtils.escapeHtml(getLegalName(st2.nextToken().trim())) + "</td></tr>";
                        tableData += "<tr><td class=\"border\" style=\"font-weight: bold\">COMENTARIOS</td><td class=\"border\">"
                                + StringEscapeUtils.escapeHtml(st2.nextToken()) + "</td></tr>";
                    }
                } catch (Exception e) {
                    TorravioLogger.getLogger().debug(e);
                }
            }
            String tableFooter = "</table>";
            return tableHeader + tableData + tableFooter;
        }
        return "";
    }

    /**
     * The try wraps the whole loop, so the first entry with fewer than two tokens ends the table
     * at that point while earlier rows are kept; labels are inserted without escaping.
     */
    public String setDataInHTMLTable(String... data) {
        String tableHeader = "<table width=\"95%\" cellpadding=\"0\" align=\"center\">";
        String tableData = "";
        StringTokenizer token = null;
        try {
            for (String s : data) {
                // The whole word "null" is removed so missing values show as blank; a value that
                // becomes empty leaves a single token and so ends the table there.
                s = s.replaceAll("\\bnull\\b", "");
                token = new StringTokenizer(s, "|");
                tableData += "<tr><td class=\"border\" style=\"font-weight: bold\">"
                        + token.nextToken()
                        + "</td><td class=\"border\">"
                        + token.nextToken()
                        + "</td></tr>";

            }
        } catch (Exception e) {
            TorravioLogger.getLogger().debug(e);
        }
        String tableFooter = "</table>";
        return tableHeader + tableData + tableFooter;
    }

    /**
     * Each "|" piece becomes an unescaped list item; empty input gives "<ul></ul>".
     */
    public String parseInHTML(String documents) {
        String ul = "";
        StringTokenizer token = new StringTokenizer(documents, "|");
        ul += "<ul>";
        while (token.hasMoreTokens())
            ul += "<li>" + token.nextToken();
        ul += "</ul>";
        return ul;
    }

    /**
     * Returns "subsystem transaction version description" for the record valid at the default
     * expiry timestamp; a missing record makes the getDescripcion call throw out of getMailData.
     */
    private String getTransactionDescription(String language, String subsystem, String transaction, String version) {
        TransactionKey key = new TransactionKey(language, subsystem, transaction, version,
                ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Transaction trn = Helper.getBean(Transaction.class, key);
        return subsystem + " " + transaction + " " + version + " " + trn.getDescripcion();
    }

    /**
     * Returns "code name" for the area, or null when no area code is given, which getMailData
     * turns into a blank header row.
     */
    private String getAreaDescription(String language, Integer company, String carea) {
        if (carea != null) {
            TareaKey key = new TareaKey(language, company, carea, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
            Tarea tarea = Helper.getBean(Tarea.class, key);
            return carea + " " + tarea.getNombre();
        }
        return null;
    }

    /**
     * Returns "branch name"; like the office lookup below, a missing row makes getNombre throw,
     * which propagates out of getMailData.
     */
    private String getBranchDescription(Integer branch, Integer company) {
        TbranchKey key = new TbranchKey(branch, company, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Tbranch tbranch = Helper.getSession().get(Tbranch.class, key);
        return branch + " " + tbranch.getNombre();
    }

    private String getOfficeDescription(Integer office, Integer company) {
        TofficeKey key = new TofficeKey(office, company, ApplicationDates.DEFAULT_EXPIRY_TIMESTAMP);
        Toffice toffice = Helper.getSession().get(Toffice.class, key);
        return office + " " + toffice.getNombre();
    }

    /**
     * The value under className in NotificationOrders, used as the mail subject and in the BPM-13
     * message.
     */
    public static String getNotificationOrder(String className) {
        return PropertiesHandler.getConfig("NotificationOrders").getString(className);
    }

}
