/*
 * Holds one photo's id and file name as given. PhotosGridView appends the name to the image base
 * address to load the picture.
 */
package charger.ufo.in.ModelClass;

/**
 * One photo uploaded by a user.
 */
public class UserPhotos_Model {

    String imageId;
    String photoName;

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getPhotoName() {
        return photoName;
    }

    public void setPhotoName(String photoName) {
        this.photoName = photoName;
    }
}
