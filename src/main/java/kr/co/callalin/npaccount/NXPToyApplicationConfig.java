/*
 * Application config in which a service key set at runtime overrides the inherited values.
 * setServiceKey splits the key by index into service id, client id and game id. Each getter
 * returns its stored value once one is set and otherwise falls back to the superclass, so a config
 * that was never given a key behaves exactly like its parent.
 */
package kr.co.callalin.npaccount;

import com.callalin.core.android.NXPApplicationManager;
import com.callalin.core.android.NXPContextInterface;
import com.callalin.core.android.NXPDefaultApplicationConfig;
import com.callalin.core.toylog.ToyLog;
import com.callalin.core.util.NXToyApplicationInfoUtil;

public class NXPToyApplicationConfig extends NXPDefaultApplicationConfig
{
    private String serviceKey;
    private String serviceId;
    private String clientId;
    private String gameId;

    @Override
    public String getServiceKey()
    {
        // Null until setServiceKey succeeds, and until then the inherited value is used.
        if(serviceKey == null)
        {
            return super.getServiceKey();
        }
        return serviceKey;
    }

    @Override
    public String getServiceId()
    {
        if(serviceId == null)
        {
            return super.getServiceId();
        }
        return serviceId;
    }

    @Override
    public String getClientId()
    {
        if(clientId == null)
        {
            return super.getClientId();
        }
        return clientId;
    }

    @Override
    public String getGameId()
    {
        if(gameId == null)
        {
            return super.getGameId();
        }
        return gameId;
    }

    public NXPToyApplicationConfig(NXPContextInterface context) {
        super(context);
    }

    /**
     * The private no-argument form uses the NXPApplicationManager instance as its context.
     */
    private NXPToyApplicationConfig() {
        super(NXPApplicationManager.getInstance());
    }

    public boolean setServiceKey(String serviceKey)
    {
        final String _serviceKey = serviceKey;
        String _serviceId;
        String _clientId;
        String _gameId;
        // All three parts are read before any field is written, so a key that fails on any lookup
        // returns false and leaves the previous key and its parts untouched.
        try
        {
            _serviceId = NXToyApplicationInfoUtil.getValueOfServiceKeyAtIndex(_serviceKey, 0);
            _clientId = NXToyApplicationInfoUtil.getValueOfServiceKeyAtIndex(_serviceKey, 1);
            _gameId = NXToyApplicationInfoUtil.getValueOfServiceKeyAtIndex(_serviceKey, 2);
        }
        catch(Exception e)
        {
            ToyLog.d("Invalid ServiceKey: "+serviceKey+". Exception: "+e.toString());
            e.printStackTrace();
            return false;
        }
        // The four fields are assigned together only after every lookup has succeeded, which keeps
        // the key and its parts in step.
        this.serviceKey = _serviceKey;
        this.serviceId = _serviceId;
        this.clientId = _clientId;
        this.gameId = _gameId;

        return true;
    }
}
