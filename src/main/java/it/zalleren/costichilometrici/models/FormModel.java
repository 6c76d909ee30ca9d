/*
 * Holds the field values of a cost-calculation web form, builds the map of values to post, and
 * refills the option lists from a returned HTML page. One shared instance comes from getInstance;
 * getInstanceFromFavourite builds a separate instance that is not the shared one. setPostData
 * copies each select's options and selected index into CategoryContent, BrandContent, FuelContent
 * and ModelContent, then posts an "update_content" Bundle on the default EventBus. The list
 * fragments react to that event by writing the selected id and label back into the shared instance
 * through the setters. Each setter reports the change to the registered PropertyChangeListeners.
 */
package it.zalleren.costichilometrici.models;

import android.os.Bundle;
import android.text.format.DateFormat;

import com.google.gson.Gson;

import de.greenrobot.event.EventBus;

import it.zalleren.costichilometrici.MainApplication;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class FormModel {

    /**
     * These constants are the posted field names and the property names in change events; several
     * are also element ids in the selectors used by setPostData.
     */
    public static final String TXTDATACALCOLO = "txtDataCalcolo";
    public static final String SELECTCAT = "selectCat";
    public static final String SELECTCATLABEL = "selectCatLabel";
    public static final String TXTCALCOLONETTO = "txtCalcoloNetto";
    public static final String LSTMARCHE = "lstMarche";
    public static final String LSTMARCHELABEL = "lstMarcheLabel";
    public static final String SELECTALIM = "selectAlim";
    public static final String SELECTALIMLABEL = "selectAlimLabel";
    public static final String LSTMODELLI = "lstModelli";
    public static final String LSTMODELLILABEL = "lstModelliLabel";
    public static final String J_CAPTCHA_RESPONSE = "j_captcha_response";
    public static final String BTN_CALCOLA = "btn_Calcola";

    /**
     * Created on the first getInstance call and reused after that; getInstanceFromFavourite never
     * assigns it.
     */
    private static FormModel mInstance = null;

    /**
     * Listeners are kept in registration order, and a listener's position in this list is the
     * index that addChangeListener returns.
     */
    private List<PropertyChangeListener> listener = new ArrayList<>();

    private String txtDataCalcolo = "";
    private String selectCat = "";
    private String selectCatLabel = "";
    /**
     * -1 means the net-calculation field is disabled or not yet known, 0 means enabled but not
     * set, and any value above 0 means set.
     */
    private int txtCalcoloNetto = -1;
    private String lstMarcheLabel = "";
    private String lstMarche = "";
    private String selectAlimLabel = "";
    private String selectAlim = "";
    private String lstModelliLabel = "";
    private String lstModelli = "";
    private String j_captcha_response = "";
    /**
     * Posted unchanged as the button value unless setBtn_Calcola replaces it.
     */
    private String btn_Calcola = "Calcola";

    /**
     * Protected so that code outside the class and package goes through getInstance or
     * getInstanceFromFavourite.
     */
    protected FormModel() {

    }

    /**
     * Calls every listener synchronously on the caller's thread, even when oldValue equals
     * newValue, because no equality check is made here.
     */
    private void notifyListeners(Object object, String property, int oldValue, int newValue) {
        for (PropertyChangeListener changeListener : listener) {
            changeListener.propertyChange(new PropertyChangeEvent(this, property, oldValue, newValue));
        }
    }

    private void notifyListeners(Object object, String property, String oldValue, String newValue) {
        for (PropertyChangeListener changeListener : listener) {
            changeListener.propertyChange(new PropertyChangeEvent(this, property, oldValue, newValue));
        }
    }

    public static synchronized FormModel getInstance() {
        if (mInstance == null) {
            mInstance = new FormModel();
        }
        return mInstance;
    }

    /**
     * The favourite carries no date, captcha answer or button value, so those fields keep their
     * defaults: an empty date (filled with today when read), an empty captcha and "Calcola".
     */
    public static synchronized FormModel getInstanceFromFavourite(Favourite favourite) {
        FormModel formModel = new FormModel();
        formModel.setSelectCat(favourite.getSelectCat());
        formModel.setSelectCatLabel(favourite.getSelectCatLabel());
        formModel.setTxtCalcoloNetto(favourite.getTxtCalcoloNetto());
        formModel.setLstMarche(favourite.getLstMarche());
        formModel.setLstMarcheLabel(favourite.getLstMarcheLabel());
        formModel.setSelectAlim(favourite.getSelectAlim());
        formModel.setSelectAlimLabel(favourite.getSelectAlimLabel());
        formModel.setLstModelli(favourite.getLstModelli());
        formModel.setLstModelliLabel(favourite.getLstModelliLabel());
        return formModel;
    }

    /**
     * Serializes the instance fields of this object with a default Gson, so field names become the
     * JSON keys.
     */
    public String toJson() {
        Gson gson = new Gson();
        return gson.toJson(this);
    }

    /**
     * Labels are sent under the DESC* keys next to their ids. The date goes through
     * getTxtDataCalcolo, so an empty date is posted as today.
     */
    public Map<String, String> getPostData() {
        Map<String, String> data = new HashMap<>();
        data.put(TXTDATACALCOLO, getTxtDataCalcolo());
        data.put(SELECTCAT, getSelectCat());
        data.put("DESCCAT", getSelectCatLabel());
        // The flag is sent only when it is set. For example, 1 sends "1", while 0 or -1 leaves the
        // key out of the map.
        if (getTxtCalcoloNetto() > 0) {
            data.put(TXTCALCOLONETTO, "1");
        }
        data.put(LSTMARCHE, getLstMarche());
        data.put("DESCMARCA", getLstMarcheLabel());
        data.put(SELECTALIM, getSelectAlim());
        data.put("DESCALIM", getSelectAlimLabel());
        data.put(LSTMODELLI, getLstModelli());
        // The model description is always posted as an empty string, whatever lstModelliLabel
        // holds.
        data.put("DESCMODELLO", "");
        data.put(J_CAPTCHA_RESPONSE, getJ_captcha_response());
        data.put(BTN_CALCOLA, getBtn_Calcola());
        return data;
    }

    /**
     * A null document does nothing and posts no event. For each select, the options are copied in
     * page order and the index of the last option marked "selected" is stored; if none is marked,
     * index 0 is stored.
     */
    public void setPostData(Document doc) {
        if (doc != null) {
            int i = 0;
            int selectedItem = 0;
            Elements elms = doc.select("#" + SELECTCAT + " option");
            CategoryContent.clear();
            for (Element elm : elms) {
                CategoryContent.addItem(new CategoryContent.CategoryItem(elm.val(), elm.text()));
                if (elm.hasAttr("selected")) {
                    selectedItem = i;
                }
                ++i;
            }
            // Compares the category index from the previous parse with the new one before
            // overwriting it. A different index resets the net flag to -1, so the enabled check
            // below starts from "not known".
            if (CategoryContent.getSelectedItem() != selectedItem) {
                setTxtCalcoloNetto(-1);
            }
            CategoryContent.setSelectedItem(selectedItem);
            elms = doc.select("#" + TXTCALCOLONETTO);
            // Elements.hasAttr is true if any matched element is disabled. If none is disabled, or
            // the element is missing, -1 becomes 0, and a value already set is kept.
            if (elms.hasAttr("disabled")) {
                setTxtCalcoloNetto(-1);
            } else if (!elms.hasAttr("disabled") && getTxtCalcoloNetto() == -1) {
                setTxtCalcoloNetto(0);
            }
            i = 0;
            selectedItem = 0;
            elms = doc.select("#lstmarche option");
            BrandContent.clear();
            for (Element elm : elms) {
                BrandContent.addItem(new BrandContent.BrandItem(elm.val(), elm.text()));
                if (elm.hasAttr("selected")) {
                    selectedItem = i;
                }
                ++i;
            }
            BrandContent.setSelectedItem(selectedItem);
            i = 0;
            selectedItem = 0;
            elms = doc.select("#" + SELECTALIM + " option");
            FuelContent.clear();
            for (Element elm : elms) {
                FuelContent.addItem(new FuelContent.FuelItem(elm.val(), elm.text()));
                if (elm.hasAttr("selected")) {
                    selectedItem = i;
                }
                ++i;
            }
            FuelContent.setSelectedItem(selectedItem);
            i = 0;
            selectedItem = 0;
            elms = doc.select("#" + LSTMODELLI + " option");
            ModelContent.clear();
            for (Element elm : elms) {
                ModelContent.addItem(new ModelContent.ModelItem(elm.val(), elm.text()));
                if (elm.hasAttr("selected")) {
                    selectedItem = i;
                }
                ++i;
            }
            ModelContent.setSelectedItem(selectedItem);

            // Posted only after all four lists and their selected indexes are filled, because
            // subscribers read those lists as soon as the event arrives.
            Bundle extras = new Bundle();
            extras.putString("action", "update_content");
            EventBus.getDefault().post(extras);

        }
    }

    /**
     * The returned index is the listener's current position in the list.
     */
    public int addChangeListener(PropertyChangeListener newListener) {
        listener.add(newListener);
        return listener.size() - 1;
    }

    /**
     * Removes by position, so after a removal the listeners registered later move down one index,
     * and their earlier returned indexes point one place too high.
     */
    public void removeChangeListener(int index) {
        listener.remove(index);
    }

    public String getTxtDataCalcolo() {
        // The first read of an empty or null date stores today's date as dd/MM/yyyy with the
        // Italian locale. This assignment bypasses the setter, so listeners are not told about it.
        if (txtDataCalcolo == null || txtDataCalcolo.length() == 0) {
            Calendar today = Calendar.getInstance();
            DateFormat.getDateFormat(MainApplication.getAppContext());
            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.ITALIAN);
            txtDataCalcolo = sdf.format(today.getTime());
        }
        return txtDataCalcolo;
    }

    /**
     * Every setter follows this pattern: keep the old value, assign the new one, then notify under
     * the matching constant.
     */
    public void setTxtDataCalcolo(String txtDataCalcolo) {
        String oldTxtDataCalcolo = this.txtDataCalcolo;
        this.txtDataCalcolo = txtDataCalcolo;
        notifyListeners(this, TXTDATACALCOLO, oldTxtDataCalcolo, txtDataCalcolo);
    }

    public String getSelectCat() {
        return selectCat;
    }

    public void setSelectCat(String selectCat) {
        String oldSelectCat = this.selectCat;
        this.selectCat = selectCat;
        notifyListeners(this, SELECTCAT, oldSelectCat, selectCat);
    }

    public String getSelectCatLabel() {
        return selectCatLabel;
    }

    public void setSelectCatLabel(String selectCatLabel) {
        String oldSelectCatLabel = this.selectCatLabel;
        this.selectCatLabel = selectCatLabel;
        notifyListeners(this, SELECTCATLABEL, oldSelectCatLabel, selectCatLabel);
    }

    public int getTxtCalcoloNetto() {
        return txtCalcoloNetto;
    }

    public void setTxtCalcoloNetto(int txtCalcoloNetto) {
        int oldTxtCalcoloNetto = this.txtCalcoloNetto;
        this.txtCalcoloNetto = txtCalcoloNetto;
        notifyListeners(this, TXTCALCOLONETTO, oldTxtCalcoloNetto, txtCalcoloNetto);
    }

    public String getLstMarcheLabel() {
        return lstMarcheLabel;
    }

    public void setLstMarcheLabel(String lstMarcheLabel) {
        String oldLstMarcheLabel = this.lstMarcheLabel;
        this.lstMarcheLabel = lstMarcheLabel;
        notifyListeners(this, LSTMARCHELABEL, oldLstMarcheLabel, lstMarcheLabel);
    }

    public String getLstMarche() {
        return lstMarche;
    }

    public void setLstMarche(String lstMarche) {
        String oldLstMarche = this.lstMarche;
        this.lstMarche = lstMarche;
        notifyListeners(this, LSTMARCHE, oldLstMarche, lstMarche);
    }

    public String getSelectAlimLabel() {
        return selectAlimLabel;
    }

    public void setSelectAlimLabel(String selectAlimLabel) {
        String oldSelectAlimLabel = this.selectAlimLabel;
        this.selectAlimLabel = selectAlimLabel;
        notifyListeners(this, SELECTALIMLABEL, oldSelectAlimLabel, selectAlimLabel);
    }

    public String getSelectAlim() {
        return selectAlim;
    }

    public void setSelectAlim(String selectAlim) {
        String oldSelectAlim = this.selectAlim;
        this.selectAlim = selectAlim;
        notifyListeners(this, SELECTALIM, oldSelectAlim, selectAlim);
    }

    public String getLstModelliLabel() {
        return lstModelliLabel;
    }

    public void setLstModelliLabel(String lstModelliLabel) {
        String oldLstModelliLabel = this.lstModelliLabel;
        this.lstModelliLabel = lstModelliLabel;
        notifyListeners(this, LSTMODELLILABEL, oldLstModelliLabel, lstModelliLabel);
    }

    public String getLstModelli() {
        return lstModelli;
    }

    public void setLstModelli(String lstModelli) {
        String oldLstModelli = this.lstModelli;
        this.lstModelli = lstModelli;
        notifyListeners(this, LSTMODELLI, oldLstModelli, lstModelli);
    }

    public String getJ_captcha_response() {
        return j_captcha_response;
    }

    public void setJ_captcha_response(String j_captcha_response) {
        String oldJ_captcha_response = this.j_captcha_response;
        this.j_captcha_response = j_captcha_response;
        notifyListeners(this, J_CAPTCHA_RESPONSE, oldJ_captcha_response, j_captcha_response);
    }

    public String getBtn_Calcola() {
        return btn_Calcola;
    }

    public void setBtn_Calcola(String btn_Calcola) {
        String oldBtn_Calcola = this.btn_Calcola;
        this.btn_Calcola = btn_Calcola;
        notifyListeners(this, BTN_CALCOLA, oldBtn_Calcola, btn_Calcola);
    }
}
