package Bean;

import java.io.Serializable;

/**
 * A popular-science article of the current API (article/list). It travels to ArticleDetailActivity2
 * under "Article", so it is Serializable. articleId is the id that Constants.BASE_URL_H5_READ takes.
 */
public class ArticleVo_Entity implements Serializable {

    private String articleId;
    private String title;
    private String description;
    private String image;

    public String getArticleId() {
        return articleId;
    }

    public void setArticleId(String articleId) {
        this.articleId = articleId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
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
