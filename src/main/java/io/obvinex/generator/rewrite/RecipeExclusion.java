/*
 * Holds an excluded recipe's name and a reason as a mutable bean; both fields stay null until
 * their setters are called.
 */
package io.obvinex.generator.rewrite;

public class RecipeExclusion
{
    private String recipeName;
    private String reason;

    public String getRecipeName()
    {
        return this.recipeName;
    }

    public void setRecipeName(String recipeName)
    {
        this.recipeName = recipeName;
    }

    public String getReason()
    {
        return this.reason;
    }

    public void setReason(String reason)
    {
        this.reason = reason;
    }
}
