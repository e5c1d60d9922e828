/*
 * Plain bean of one music category with a getter and setter per field and no logic; a field absent
 * from the reply stays null.
 */
package Bean;

import java.io.Serializable;

/**
 * A music category of category/list.
 */
public class CategoryVo_Entity implements Serializable {

    /**
     * A String, so a numeric id in the JSON arrives as its text.
     */
    private String categoryId;
    private String name;
    private String description;
    private String image;

    public String getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(String categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }
}
