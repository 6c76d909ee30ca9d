/*
 * Realm-stored favourite vehicle selection: for each form choice it keeps the submitted value and
 * its display label, plus one integer field, behind plain getters and setters. lstModelli is the
 * primary key, so there is at most one favourite per model value, and create-or-update writes
 * replace an existing one.
 */
package it.zalleren.costichilometrici.models;

import io.realm.RealmObject;
import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;
import io.realm.annotations.Required;

public class Favourite extends RealmObject {
    /**
     * Static and excluded from the Realm schema, so it is never persisted.
     */
    @Ignore
    private static final String TAG = Favourite.class.getName();

    /**
     * Required string fields reject null, so each starts as an empty string and setters must not
     * be given null.
     */
    @Required
    private String selectCat = "";
    @Required
    private String selectCatLabel = "";
    /**
     * Not required, and starts at -1 until JSON or the setter supplies a value.
     */
    private int txtCalcoloNetto = -1;
    @Required
    private String lstMarcheLabel = "";
    @Required
    private String lstMarche = "";
    @Required
    private String selectAlimLabel = "";
    @Required
    private String selectAlim = "";
    @Required
    private String lstModelliLabel = "";
    /**
     * Keys the table: a write with an existing lstModelli updates that record.
     */
    @PrimaryKey
    @Required
    private String lstModelli = "";

    public String getSelectCat() {
        return selectCat;
    }

    public void setSelectCat(String selectCat) {
        this.selectCat = selectCat;
    }

    public String getSelectCatLabel() {
        return selectCatLabel;
    }

    public void setSelectCatLabel(String selectCatLabel) {
        this.selectCatLabel = selectCatLabel;
    }

    public int getTxtCalcoloNetto() {
        return txtCalcoloNetto;
    }

    public void setTxtCalcoloNetto(int txtCalcoloNetto) {
        this.txtCalcoloNetto = txtCalcoloNetto;
    }

    public String getLstMarcheLabel() {
        return lstMarcheLabel;
    }

    public void setLstMarcheLabel(String lstMarcheLabel) {
        this.lstMarcheLabel = lstMarcheLabel;
    }

    public String getLstMarche() {
        return lstMarche;
    }

    public void setLstMarche(String lstMarche) {
        this.lstMarche = lstMarche;
    }

    public String getSelectAlimLabel() {
        return selectAlimLabel;
    }

    public void setSelectAlimLabel(String selectAlimLabel) {
        this.selectAlimLabel = selectAlimLabel;
    }

    public String getSelectAlim() {
        return selectAlim;
    }

    public void setSelectAlim(String selectAlim) {
        this.selectAlim = selectAlim;
    }

    public String getLstModelliLabel() {
        return lstModelliLabel;
    }

    public void setLstModelliLabel(String lstModelliLabel) {
        this.lstModelliLabel = lstModelliLabel;
    }

    public String getLstModelli() {
        return lstModelli;
    }

    public void setLstModelli(String lstModelli) {
        this.lstModelli = lstModelli;
    }
}
