package app.base;

public abstract class Layouts {

}
