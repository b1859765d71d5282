/*
 * Holds the title and message that SimpleMonsterDialog.showForView reads from a view's tag.
 */
package app.monster;

public class MessageTag {
  public String title;
  public String message;

  public MessageTag(String title,
                    String message) {
    this.title = title;
    this.message = message;
  }
}
