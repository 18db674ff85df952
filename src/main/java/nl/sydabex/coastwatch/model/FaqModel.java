/*
 * Plain holder pairing one question string with its answer string.
 */
package nl.sydabex.coastwatch.model;

public class FaqModel {

    public String question, answer;

}
