/*
 * Holds only a category name string, which stays null until setCat_name is called.
 */
package charger.ufo.in.ModelClass;

public class AllCategoryList {

    private String cat_name;

    public String getCat_name() {
        return cat_name;
    }

    public void setCat_name(String cat_name) {
        this.cat_name = cat_name;
    }
}
