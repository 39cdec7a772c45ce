/*
 * Holds one app entry, built from either of two JSON shapes, from explicit values, or by copying
 * another entry. parseFromJson picks the shape by whether the object has an "appName" key and
 * fills only that shape's fields, leaving the rest as they were. Banner URLs are set one at a time
 * and read back by size code through getPromotionBanner, which falls back to the icon photo. The
 * nested comparator reads each entry's text priority as a number and sorts from highest to lowest.
 */
package com.selnedor.lib.model;

import java.util.Comparator;

import org.json.JSONObject;

public class AppExchange {
    private String name;
    private String nameVi;
    private String des;
    private String desVi;
    private String packageName;
    private String photo;
    private int pin;
    /**
     * Only the nine-argument constructor, setAdType and cloner change this value; every other path
     * leaves it at 0.
     */
    private int adType;

    private String promotionBanner;
    private String promotionBannerLarge;
    private String promotionBannerMedium;
    private String promotionBannerSmall;

    private String category;
    private String priority;
    private String developerId;
    private String createdAt;
    private String status;

    public AppExchange() {
    }

    /**
     * Same as the no-argument constructor followed by parseFromJson, so a failed parse still
     * yields an object whose unset fields are null or 0.
     */
    public AppExchange(JSONObject jsonObject) {
        this.parseFromJson(jsonObject);
    }

    /**
     * Leaves adType at 0 and leaves the banner, category, developerId, createdAt and status fields
     * null. The nine-argument form differs only in also setting adType from its type argument.
     */
    public AppExchange(String name, String nameVi, String des, String desVi, String packageName, String photo, int pin, String priority) {
        this.name = name;
        this.nameVi = nameVi;
        this.des = des;
        this.desVi = desVi;
        this.packageName = packageName;
        this.photo = photo;
        this.pin = pin;
        this.priority = priority;
    }

    public AppExchange(String name, String nameVi, String des, String desVi, String packageName, String photo, int type, int pin, String priority) {
        this.name = name;
        this.nameVi = nameVi;
        this.des = des;
        this.desVi = desVi;
        this.packageName = packageName;
        this.photo = photo;
        this.pin = pin;
        this.adType = type;
        this.priority = priority;
    }

    /**
     * An object with "appName" is read in the update-record shape: the English and Vietnamese
     * update messages become des and desVi, and nameVi and pin are left untouched. Any other
     * object is read in the list shape. optString and optInt return "" or 0 for a missing key
     * rather than failing.
     */
    public void parseFromJson(JSONObject obj) {
        try {
            if (obj.has("appName")) {
                this.name = obj.optString("appName");
                this.des = obj.optString("updateMessageEnglish");
                this.desVi = obj.optString("updateMessageVietnam");
                this.packageName = obj.optString("appPackageName");
                this.photo = obj.optString("appIcon");
                this.developerId = obj.optString("developerId");
                // Kept as the raw text, so it need not be numeric, yet the priority comparator
                // parses it with Double.valueOf.
                this.priority = obj.optString("priority");
                this.status = obj.optString("status");
            } else {
                this.name = obj.optString("name");
                this.nameVi = obj.optString("nameVi");
                this.des = obj.optString("des");
                this.desVi = obj.optString("desVi");
                // In this shape the package name comes from the "value" key, not from
                // "appPackageName".
                this.packageName = obj.optString("value");
                this.photo = obj.optString("image");
                this.pin = obj.optInt("pin");
                // optInt turns the value into an int before it becomes text. A priority of 7.9 or
                // "7" ends up as "7", and a missing or non-numeric value ends up as "0", which the
                // comparator can parse.
                this.priority = obj.optInt("priority") + "";
                this.status = obj.optString("status");
            }
        } catch (Exception ex) {
            // Errors are printed and swallowed, for example the NullPointerException from has when
            // obj is null. Fields assigned before the failure keep their new values.
            ex.printStackTrace();
        }
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getNameVi() {
        return nameVi;
    }

    public void setNameVi(String nameVi) {
        this.nameVi = nameVi;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getPin() {
        return pin;
    }

    public void setPin(int pin) {
        this.pin = pin;
    }

    public String getPriority() {
        return priority;
    }

    public void setPriority(String priority) {
        this.priority = priority;
    }

    public String getDes() {
        return des;
    }

    public void setDes(String des) {
        this.des = des;
    }

    public String getDesVi() {
        return desVi;
    }

    public void setDesVi(String desVi) {
        this.desVi = desVi;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public int getAdType() {
        return adType;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    /**
     * Type 1 returns the large banner, 2 the medium and 3 the small one, each null until its setter
     * is called. Any other type falls back to photo.
     */
    public String getPromotionBanner(int typeBanner) {
        if (typeBanner == 1) {
            return promotionBannerLarge;
        } else if (typeBanner == 2) {
            return promotionBannerMedium;
        } else if (typeBanner == 3) {
            return promotionBannerSmall;
        }
        return photo;

    }

    public void setPromotionBanner(String promotionBanner) {
        this.promotionBanner = promotionBanner;
    }

    public void setPromotionBannerLarge(String promotionBannerLarge) {
        this.promotionBannerLarge = promotionBannerLarge;
    }

    public void setPromotionBannerMedium(String promotionBannerMedium) {
        this.promotionBannerMedium = promotionBannerMedium;
    }

    public void setPromotionBannerSmall(String promotionBannerSmall) {
        this.promotionBannerSmall = promotionBannerSmall;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getDeveloperId() {
        return developerId;
    }

    public void setDeveloperId(String developerId) {
        this.developerId = developerId;
    }

    public String getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(String createdAt) {
        this.createdAt = createdAt;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Copies thirteen fields from item, sharing the same String references. The five banner fields
     * are not copied, so this object keeps its own banner values. A null item throws
     * NullPointerException on the first getter.
     */
    public void cloner(AppExchange item) {
        this.name = item.getName();
        this.nameVi = item.getNameVi();
        this.des = item.getDes();
        this.desVi = item.getDesVi();
        this.packageName = item.getPackageName();
        this.photo = item.getPhoto();
        this.adType = item.getAdType();
        this.pin = item.getPin();
        this.priority = item.getPriority();
        this.developerId = item.getDeveloperId();
        this.category = item.getCategory();
        this.createdAt = item.getCreatedAt();
        this.status = item.getStatus();
    }

    /**
     * Sorts from highest to lowest priority. A null or empty priority counts as 0, so "12", "5"
     * and "" sort as 12, 5, "", and a decimal such as "1.5" sorts between 2 and 1. Text that is
     * not a number makes compare throw NumberFormatException.
     */
    public static class AppExchangeComparatorPriority implements Comparator<AppExchange> {
        @Override
        public int compare(AppExchange left, AppExchange right) {
            Double leftPriority = 0.0;
            Double rightPriority = 0.0;

            // The null and length checks keep Double.valueOf from ever receiving null or "",
            // either of which would throw.
            if (left.getPriority() != null && left.getPriority().length() > 0) {
                leftPriority = Double.valueOf(left.getPriority());
            }

            if (right.getPriority() != null && right.getPriority().length() > 0) {
                rightPriority = Double.valueOf(right.getPriority());
            }
            // Descending order by priority
            return rightPriority.compareTo(leftPriority);
        }
    }
}
