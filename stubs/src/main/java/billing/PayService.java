package billing;

/**
 * Stand-in for the operator billing SDK that 001_cn's GameThread pays through: no payment is
 * ever made here, every request answers unpaid.
 */
public class PayService {
  public boolean pay(String code, int request, boolean confirm) {
    return false;
  }
}
