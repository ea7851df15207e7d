/*
 * Pairs a rating with a business id, both kept as strings with no parsing.
 */
package charger.ufo.in.ModelClass;

public class Shortdata {

    String rating ;
    String businessid;

    /**
     * Leaves both fields null; the two-argument constructor sets them in one step, as the two
     * setters would.
     */
    public  Shortdata(){

    }
     public  Shortdata(String rating , String businessid){
        this.rating= rating ;
         this.businessid= businessid;
     }

    public String getRating() {
        return rating;
    }

    public void setRating(String rating) {
        this.rating = rating;
    }

    public String getBusinessid() {
        return businessid;
    }

    public void setBusinessid(String businessid) {
        this.businessid = businessid;
    }
}
