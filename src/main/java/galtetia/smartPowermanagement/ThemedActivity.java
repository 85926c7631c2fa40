/*
 * An empty AppCompatActivity subclass that adds no behaviour of its own.
 */
package galtetia.smartPowermanagement;

import androidx.appcompat.app.AppCompatActivity;

public class ThemedActivity extends AppCompatActivity
{

}
