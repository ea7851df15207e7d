/*
 * Pairs a category name with the list of Detail_Model entries under it; both fields start null
 * until their setters are called.
 */
package charger.ufo.in.ModelClass;

import java.util.ArrayList;

public class AllCategoryArrays {

    private String cat_name;
    private ArrayList<Detail_Model> categoryArray;

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }

    public ArrayList<Detail_Model> getCategoryArray() {
        return categoryArray;
    }

    /**
     * Stores the caller's list reference as is, so later changes to that list show through the
     * getter.
     */
    public void setCategoryArray(ArrayList<Detail_Model> categoryArray) {
        this.categoryArray = categoryArray;
    }
}
